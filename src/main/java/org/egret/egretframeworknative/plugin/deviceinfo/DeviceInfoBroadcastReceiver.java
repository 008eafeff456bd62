/*
 * Forwards each broadcast it receives, with its intent unchanged, to the owning DeviceInfoPlugin,
 * whose onDeviceInfoChange decides which actions to act on.
 */
package org.egret.egretframeworknative.plugin.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeviceInfoBroadcastReceiver extends BroadcastReceiver {

    private DeviceInfoPlugin plugin;

    public DeviceInfoBroadcastReceiver(DeviceInfoPlugin plugin){
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        plugin.onDeviceInfoChange(intent);
    }
}
