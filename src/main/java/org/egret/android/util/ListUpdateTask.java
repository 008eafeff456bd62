/*
 * Executor task that lists the files beneath the update directory, as paths relative to it, and
 * posts them back through EgretContext for delivery to native code.
 */
package org.egret.android.util;

import org.egret.egretframeworknative.EgretContext;

final class ListUpdateTask implements Runnable {
    final String path;
    final int callbackId;

    ListUpdateTask(String path, int callbackId) {
        this.path = path;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        String[] paths = FileUtil.listFilePaths(path);
        EgretContext.post(new ListUpdateCallbackTask(this, paths));
    }
}
