/*
 * Runs on the executor and lists the APK's zip entries under assets/egret-game/ plus the requested
 * asset path. It then posts the result through EgretContext so it reaches native code.
 */
package org.egret.android.util;

import org.egret.egretframeworknative.EgretContext;
import org.egret.runtime.zip.ZipUtil;

final class ListResourcesTask implements Runnable {
    final String sourcePath;
    final String assetName;
    final int callbackId;

    ListResourcesTask(String sourcePath, String assetName, int callbackId) {
        this.sourcePath = sourcePath;
        this.assetName = assetName;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        // For example, assetName "res" lists entries beneath "assets/egret-game/res".
        String[] paths = ZipUtil.listEntries(sourcePath, "assets/egret-game/" + assetName);
        EgretContext.post(new ListResourcesCallbackTask(this, paths));
    }
}
