package org.egret.runtime.net;

/**
 * Sends the bytes received so far and the expected total to native code; total is -1 when the
 * server sent no content length.
 */
class ProgressCallbackTask implements Runnable {

    final NativeCallbacks owner;
    final int progress;
    final int total;

    ProgressCallbackTask(NativeCallbacks owner, int progress, int total) {
        this.owner = owner;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public void run() {
        JniShell.progressCallback(owner.requestId, progress, total);
    }

}
