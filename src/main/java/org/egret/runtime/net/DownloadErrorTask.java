/*
 * Tells native code that a download failed by sending status 1; the error text is not passed on.
 */
package org.egret.runtime.net;

class DownloadErrorTask implements Runnable {

    final DownloadListener owner;

    DownloadErrorTask(DownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JniShell.downloadCallback(owner.requestId, 1);
    }

}
