/*
 * Tells native code that a download finished by sending status 0 for the owner's request id.
 */
package org.egret.runtime.net;

class DownloadDoneTask implements Runnable {

    final DownloadListener owner;

    DownloadDoneTask(DownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JniShell.downloadCallback(owner.requestId, 0);
    }

}
