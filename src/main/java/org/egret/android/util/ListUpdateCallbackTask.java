/*
 * Runnable that hands an update listing result to native code under the originating task's
 * callbackId.
 */
package org.egret.android.util;

class ListUpdateCallbackTask implements Runnable {
    final ListUpdateTask task;
    final String[] paths;

    ListUpdateCallbackTask(ListUpdateTask task, String[] paths) {
        this.task = task;
        this.paths = paths;
    }

    @Override
    public void run() {
        JniShell.listCallback(task.callbackId, paths);
    }
}
