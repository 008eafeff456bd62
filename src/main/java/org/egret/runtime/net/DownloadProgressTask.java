/*
 * Sends the bytes received so far and the expected total to native code; total is -1 when the
 * server sent no content length.
 */
package org.egret.runtime.net;

class DownloadProgressTask implements Runnable {

    final DownloadListener owner;
    final int progress;
    final int total;

    DownloadProgressTask(DownloadListener owner, int progress, int total) {
        this.owner = owner;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public void run() {
        JniShell.progressCallback(owner.requestId, progress, total);
    }

}
