/*
 * Reports the battery level and charging state to the game engine as JSON strings sent through
 * callEgretInterface under TAG. onCreate must run first, because it stores the context and
 * registers an EgretDeviceInfoCallback under TAG. That callback turns getCurrentBatteryInfo into a
 * one-off notifyCurrentBatteryInfo, and listenDeviceInfoChanged into registerDeviceInfoReceiver.
 * After that, each low or okay battery broadcast reaches onDeviceInfoChange through
 * DeviceInfoBroadcastReceiver and pushes a message. Engine and context are held weakly, so entry
 * points test them before use, and onDestory unregisters the receiver.
 */
package org.egret.egretframeworknative.plugin.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.RuntimeLifecycle;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoPlugin implements RuntimeLifecycle {

	/**
	 * Held weakly so the plugin does not keep the engine alive; get() returns null once it is
	 * collected, which the entry points test for.
	 */
	private WeakReference gameEngine;
	/**
	 * Set only in onCreate; notifyCurrentBatteryInfo, registerDeviceInfoReceiver and onDestory
	 * check it and do nothing while it is unset or collected.
	 */
	private WeakReference context;
	/**
	 * The receiver currently registered, or null; kept so it can be unregistered on
	 * re-registration and in onDestory.
	 */
	private DeviceInfoBroadcastReceiver receiver;
	/**
	 * Serves both as the key under which the callback is registered with the engine and as the
	 * interface name of each callEgretInterface message.
	 */
	private String TAG = "egret.deviceInfo";
	/**
	 * Action value written into messages pushed by onDeviceInfoChange, so the script can tell them
	 * from getCurrentBatteryInfo replies.
	 */
	private String EVTTAG_LISTEN = "listenDeviceInfoChanged";
	private String EVTTAG_GETINFO = "getCurrentBatteryInfo";

	/**
	 * Keys of the outgoing JSON object; charging and level go in as strings, e.g. deviceCharging
	 * "true" and deviceLevel "75".
	 */
	private String JSON_STRING_ACTION 			= "action"			;
	private String JSON_STRING_DEVICECHARGING   = "deviceCharging"	;
	private String JSON_STRING_LEVEL 			= "deviceLevel"	;

	public DeviceInfoPlugin(EgretGameEngineBase gameEngine){
		this.gameEngine = new WeakReference(gameEngine);
	}

	public Object invokeMethod(Context context, String functionName, Bundle info) {
		return null;
	}

	/**
	 * Reads the sticky ACTION_BATTERY_CHANGED intent, which registerReceiver with a null receiver
	 * returns without registering anything, and sends the result once. A level or scale of -1
	 * means that extra was absent, and then nothing is sent.
	 */
	public void notifyCurrentBatteryInfo(){
		if(context == null || context.get() == null){
			EgretContext.debug(TAG,"registerDeviceStateReceiver() : context is lost . ");
			return ;
		}
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = ((Context)this.context.get()).registerReceiver(null, ifilter);
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		if(level == -1 || scale == -1){
			EgretContext.debug(TAG,"registerDeviceStateReceiver() : context is lost . ");
			return ;
		}
		// Level 3 with scale 4 gives 0.75, sent as "75"; the int cast truncates rather than
		// rounds.
		float batteryPct = level / (float)scale;
		// A FULL status also counts as charging, so it is reported as "true".
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

		JSONObject obj = new JSONObject();
		try {
			obj.put(JSON_STRING_ACTION,EVTTAG_GETINFO);
			obj.put(JSON_STRING_DEVICECHARGING, String.valueOf(isCharging));
			obj.put(JSON_STRING_LEVEL, String.valueOf((int)(batteryPct*100)));
			((EgretGameEngineBase)gameEngine.get()).callEgretInterface(TAG, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * If the engine is already gone, the context is not stored and the plugin stays inert. The map
	 * passed to setRuntimeInterfaceSet holds only this plugin's callback, keyed by TAG.
	 */
	@Override
	public void onCreate(Context context) {
		if(gameEngine == null || gameEngine.get() == null){
			EgretContext.error(TAG,"onCreate : gameEngine is lost . ");
			return ;
		}
		this.context = new WeakReference(context);

		HashMap runtimeInterfaceSet = new HashMap();
		runtimeInterfaceSet.put(TAG, new EgretDeviceInfoCallback(this));
		((EgretGameEngineBase)this.gameEngine.get()).setRuntimeInterfaceSet(runtimeInterfaceSet);

	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	/**
	 * One unregisterReceiver call removes both the low and the okay registrations made for the
	 * same receiver.
	 */
	@Override
	public void onDestory() {
		if(context == null || context.get() == null || receiver == null){
			return;
		}
		((Context)context.get()).unregisterReceiver(receiver);

	}

	/**
	 * 监听电池状态
	 */
	public void  registerDeviceInfoReceiver(){
		if(context == null || context.get() == null){
			EgretContext.debug(TAG,"registerDeviceStateReceiver() : context is lost . ");
			return ;
		}
		// A receiver from an earlier call is unregistered before the field is replaced.
		if(receiver != null) ((Context)this.context.get()).unregisterReceiver(receiver);
		// The same receiver instance is registered twice, once per filter, so it gets both
		// ACTION_BATTERY_LOW and ACTION_BATTERY_OKAY.
		receiver = new DeviceInfoBroadcastReceiver(this);
		IntentFilter filterBatteryLow = new IntentFilter(Intent.ACTION_BATTERY_LOW);
		IntentFilter filterBatteryOkay = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
		//注册接收器 :: 低电量广播，恢复正常广播
		((Context)this.context.get()).registerReceiver(receiver, filterBatteryLow);
		((Context)this.context.get()).registerReceiver(receiver, filterBatteryOkay);
	}

	/**
	 * Only low and okay actions produce a message; any other action reaching here is ignored.
	 * Missing extras default to 0 here instead of being rejected as in notifyCurrentBatteryInfo.
	 */
	public void onDeviceInfoChange(Intent intent) {
		if(gameEngine == null || gameEngine.get() == null){
			EgretContext.debug(TAG,"onDeviceChange() : gameEngine is lost . ");
			return ;
		}

		String intentString = intent.getAction();
		if ((intentString.equals(Intent.ACTION_BATTERY_LOW)||intentString.equals(Intent.ACTION_BATTERY_OKAY))) {//电量过低或恢复正常时
			// Low and okay broadcasts carry no battery extras; they are read from the sticky
			// ACTION_BATTERY_CHANGED intent, as notifyCurrentBatteryInfo does.
			intent = ((Context)this.context.get()).registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			//获取当前电池管理状态
			final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			//电池健康状态
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			//是否有电池
			boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
			//电池剩余电量
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			//获取电池最大值（通常为100）
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			//获得电池图标ID
			int iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
			//充电方式
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			//电池电压
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			//电池温度
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			//电池类型
			String technology =intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);




			//充电状态：BATTERY_STATUS_CHARGING（正在充电）,
			//BATTERY_STATUS_DISCHARGING（正在放电）,
			//BATTERY_STATUS_FULL（完全充满）,
			//BATTERY_STATUS_NOT_CHARGING（没有充电）,
			//BATTERY_STATUS_UNKNOWN（未知状态）
			switch (status) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					break;
			}

			//充电方式：
			//BATTERY_PLUGGED_AC（接入电源）,
			//BATTERY_PLUGGED_USB（接入USB）,
			//BATTERY_PLUGGED_WIRELESS（接入无线充电）
			switch (plugged) {
				case BatteryManager.BATTERY_PLUGGED_AC:
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					break;
				case BatteryManager.BATTERY_PLUGGED_WIRELESS:
					break;
			}

			float percent = level / (float)scale;
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			JSONObject obj = new JSONObject();
			try {
				obj.put(JSON_STRING_ACTION,	EVTTAG_LISTEN);
				obj.put(JSON_STRING_DEVICECHARGING, String.valueOf(isCharging));
				obj.put(JSON_STRING_LEVEL, String.valueOf((int)(percent * 100)));
				((EgretGameEngineBase)gameEngine.get()).callEgretInterface(TAG, obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
