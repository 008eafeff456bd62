/*
 * Calls NetworkInfoPlugin.onNetworkChange on every broadcast it receives, ignoring the intent, so
 * the plugin re-reads the current network type itself.
 */
package org.egret.egretframeworknative.plugin.networkinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityBroadcastReceiver extends BroadcastReceiver {
	private NetworkInfoPlugin plugin;

	public ConnectivityBroadcastReceiver(NetworkInfoPlugin plugin) {
		this.plugin = plugin;
	}

	@Override public void onReceive(Context context, Intent intent) {
		plugin.onNetworkChange();
	}
}
