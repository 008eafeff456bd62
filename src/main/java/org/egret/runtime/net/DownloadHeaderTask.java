/*
 * Passes a download's response headers, as the JSON text HttpRequest builds, to native code under
 * the owner's request id.
 */
package org.egret.runtime.net;

class DownloadHeaderTask implements Runnable {

    final String header;
    final DownloadListener owner;

    DownloadHeaderTask(DownloadListener owner, String header) {
        this.owner = owner;
        this.header = header;
    }

    @Override
    public void run() {
        JniShell.responseHeaderCallback(owner.requestId, header);
    }

}
