/*
 * Reports the device's network type to the game engine as JSON messages sent through
 * callEgretInterface under TAG, with "data" set to wifi, mobile, none or unknown. onCreate must
 * run first, because it stores the context and registers an EgretNetworkInfoCallback. That
 * callback maps script actions to notifyCurrentNetworkInfo, a one-off reply, or to
 * registerNetStateReceiver, after which every connectivity broadcast makes onNetworkChange push
 * the type again. Engine and context are held weakly and checked before use.
 */
package org.egret.egretframeworknative.plugin.networkinfo;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.RuntimeLifecycle;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkInfoPlugin implements RuntimeLifecycle {
	/**
	 * Set in onCreate; getNetWorkType reports unknown and registerNetStateReceiver does nothing
	 * while it is unset or collected.
	 */
	private WeakReference context;
	private WeakReference gameEngine;
	private ConnectivityBroadcastReceiver receiver;
	/**
	 * Key of the callback in the engine's interface set and interface name of each outgoing
	 * message.
	 */
	private String TAG = "egret.networkInfo";
	/**
	 * Possible values of the "data" field produced by getNetWorkType.
	 */
	private static String WIFI = "wifi";
	private static String UNKNOWN = "unknown";
	private static String MOBILE = "mobile";
	private static String NONE = "none";
	private String currentNetworkInfo = "init";


	public NetworkInfoPlugin(EgretGameEngineBase gameEngine){
		this.gameEngine = new WeakReference(gameEngine);
	}

	public Object invokeMethod(Context context, String functionName, Bundle info) {
		return null;
	}

	/**
	 * If the engine is already gone, the context is not stored, so later calls see no context.
	 */
	@Override
	public void onCreate(Context context) {
		if(gameEngine == null || gameEngine.get() == null){
			EgretContext.error(TAG,"onCreate : gameEngine is lost . ");
			return ;
		}
		this.context = new WeakReference(context);

		HashMap runtimeInterfaceSet = new HashMap();
		runtimeInterfaceSet.put(TAG, new EgretNetworkInfoCallback(this));
		((EgretGameEngineBase)this.gameEngine.get()).setRuntimeInterfaceSet(runtimeInterfaceSet);
	}

	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	/**
	 * Removes the single connectivity registration, if one was made.
	 */
	@Override
	public void onDestory() {
		if(context == null || context.get() == null || receiver == null){
			return;
		}
		((Context)context.get()).unregisterReceiver(receiver);
	}


	/**
	 * 监听网路状态
	 */
	public void  registerNetStateReceiver(){
		if(context == null || context.get() == null){
			EgretContext.debug(TAG,"registerNetStateReceiver() : context is lost . ");
			return ;
		}
		// A receiver from an earlier call is unregistered before the field is replaced.
		if(receiver != null) ((Context)this.context.get()).unregisterReceiver(receiver);
		receiver = new ConnectivityBroadcastReceiver(this);
		// The filter holds only CONNECTIVITY_ACTION, so onNetworkChange runs on each connectivity
		// change broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		//注册接收器
		((Context)this.context.get()).registerReceiver(receiver, filter);
	}

	/**
	 * 通知当前网络状态
	 */
	public void notifyCurrentNetworkInfo(){
		if(gameEngine == null || gameEngine.get() == null){
			EgretContext.debug(TAG,"notifyCurrentNetworkInfo() : gameEngine is lost . ");
			return ;
		}

		JSONObject obj = new JSONObject();

		try {
			// The getNetworkInfo action marks this as a reply, while onNetworkChange uses
			// listenNetworkInfoChanged for pushed changes.
			obj.put("action","getNetworkInfo");
			obj.put("data",this.getNetWorkType());
			((EgretGameEngineBase)gameEngine.get()).callEgretInterface(TAG, obj.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}


	public void onNetworkChange() {
		if(gameEngine == null || gameEngine.get() == null){
			EgretContext.debug(TAG,"onNetworkChange() : gameEngine is lost . ");
			return ;
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("action","listenNetworkInfoChanged");
			obj.put("data",this.getNetWorkType());
			((EgretGameEngineBase)gameEngine.get()).callEgretInterface(TAG, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前网络状态
	 */
	public String getNetWorkType() {
		// Checks run in order: no context or no ConnectivityManager gives unknown, and no
		// connected network gives none. Otherwise the first connected network decides, and every
		// type other than TYPE_WIFI, ethernet included, is reported as mobile.
		String netWorkType = null;
		if(context == null || context.get() == null){
			EgretContext.error(TAG,"getNetWorkType() : context is lost . ");
			netWorkType =  UNKNOWN;
			return netWorkType;
		}
		ConnectivityManager connectivityManager = getConnectivityManager((Context)context.get());
		if (connectivityManager == null) {
			netWorkType = UNKNOWN;
			return netWorkType;
		}

		NetworkInfo networkInfo = getAvailableNetworkInfo(connectivityManager, (Context)context.get());
		if (networkInfo == null) {
			netWorkType = NONE;
			return netWorkType;
		}
		netWorkType = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ?
				WIFI : MOBILE;
		return netWorkType;
	}

	private ConnectivityManager getConnectivityManager(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Without ACCESS_NETWORK_STATE granted, no manager is fetched and null is returned, which
		// getNetWorkType reports as unknown.
		int hasPerm = packageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName());
		ConnectivityManager connectivityManager = null;
		if (hasPerm == PackageManager.PERMISSION_GRANTED) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} else {
			Log.w("NetworkInfoPlugin", "未提供指定的权限");
		}
		return connectivityManager;
	}

	private NetworkInfo getAvailableNetworkInfo(ConnectivityManager connectivityManager, Context context) {
		if (connectivityManager == null) {
			return null;
		}
		// Returns the first CONNECTED entry in array order, so if a connected mobile entry is
		// listed before a connected wifi one, the result is mobile. A null array or no connected
		// entry gives null, reported as none.
		NetworkInfo[] allNetworks = connectivityManager.getAllNetworkInfo();
		if (allNetworks != null) {
			for (int i = 0; i < allNetworks.length; i++) {
				if (allNetworks[i].getState() == NetworkInfo.State.CONNECTED) {
					return allNetworks[i];
				}
			}
		}
		return null;
	}


}
