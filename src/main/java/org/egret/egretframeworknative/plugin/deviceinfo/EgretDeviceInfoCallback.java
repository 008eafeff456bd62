/*
 * Parses a JSON request and calls the DeviceInfoPlugin method named by its action string; unknown
 * actions, unparsable input or a missing action do nothing.
 */
package org.egret.egretframeworknative.plugin.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EgretDeviceInfoCallback {
	private DeviceInfoPlugin deviceInfo;

	public EgretDeviceInfoCallback(DeviceInfoPlugin plugin){
		this.deviceInfo = plugin;
	}

	public void callback(String result){
		/**解析json对象*/
		JSONObject object;
		String actionStr = null;
		try {
			object = new JSONObject(result);
			actionStr = object.getString(JS_KEY_ACTION);
			JSONObject json = object.getJSONObject(JS_KEY_DATA);
		} catch (JSONException e) {
		}

		// If only "data" is missing, the action was read before the exception, so
		// {"action":"getCurrentBatteryInfo"} is still dispatched.
		if(actionStr != null){
			if(actionStr.equals("getCurrentBatteryInfo")){
				deviceInfo.notifyCurrentBatteryInfo();
			}else if(actionStr.equals("listenDeviceInfoChanged")){
				deviceInfo.registerDeviceInfoReceiver();
			}
		}

	}

	private static final String JS_KEY_ACTION = "action";
	private static final String JS_KEY_DATA = "data";
}
