/*
 * Parses a JSON request and dispatches its action: getNetworkInfo goes to notifyCurrentNetworkInfo
 * and listenNetworkInfoChanged to registerNetStateReceiver. Any other action, or a parse failure
 * before the action is read, does nothing.
 */
package org.egret.egretframeworknative.plugin.networkinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EgretNetworkInfoCallback {

	private NetworkInfoPlugin networkInfo;

	public EgretNetworkInfoCallback(NetworkInfoPlugin plugin){
		this.networkInfo = plugin;
	}

	public void callBack(String result){
		JSONObject object;
		String action = null;
		try {
			object = new JSONObject(result);
			action = object.getString(JS_KEY_ACTION);
			JSONObject json = object.getJSONObject(JS_KEY_DATA);
		} catch (JSONException e) {
		}
		// A missing "data" key still dispatches, since the action is read first.
		if(action != null)
			if (action.equals("getNetworkInfo")) {
				networkInfo.notifyCurrentNetworkInfo();
			}else if(action.equals("listenNetworkInfoChanged")){
				networkInfo.registerNetStateReceiver();
			}
	}

	private static final String JS_KEY_ACTION = "action";
	private static final String JS_KEY_DATA = "data";

}
