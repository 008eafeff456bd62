/*
 * Listener for file downloads that wraps each event in a task and hands it to EgretContext.post
 * instead of calling JniShell directly on the request thread; native code knows the request only
 * by requestId.
 */
package org.egret.runtime.net;

import org.egret.egretframeworknative.EgretContext;

final class DownloadListener implements RequestListener {

    final int requestId;

    DownloadListener(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public void onProgress(int finishedSize, int totalSize) {
        EgretContext.post(new DownloadProgressTask(this, finishedSize, totalSize));
    }

    @Override
    public void onError(String error) {
        EgretContext.post(new DownloadErrorTask(this));
    }

    /**
     * The bytes are ignored; in file mode HttpRequest passes null here and the body is already on
     * disk.
     */
    @Override
    public void onData(byte[] data) {
        EgretContext.post(new DownloadDoneTask(this));
    }

    @Override
    public void onResponseHeader(String header) {
        EgretContext.post(new DownloadHeaderTask(this, header));
    }

}
