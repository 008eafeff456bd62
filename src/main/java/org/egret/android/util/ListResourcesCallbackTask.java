/*
 * Runnable that hands a listing result to native code under the originating task's callbackId.
 */
package org.egret.android.util;

class ListResourcesCallbackTask implements Runnable {
    final ListResourcesTask task;
    final String[] paths;

    ListResourcesCallbackTask(ListResourcesTask task, String[] paths) {
        this.task = task;
        this.paths = paths;
    }

    @Override
    public void run() {
        JniShell.listCallback(task.callbackId, paths);
    }
}
