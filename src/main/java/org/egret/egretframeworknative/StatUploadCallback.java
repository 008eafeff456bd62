/*
 * Listener for the stats upload. Only a data response does anything: it flushes the context log
 * and logs "saved!". Progress, error and header events are ignored.
 */
package org.egret.egretframeworknative;

import org.egret.runtime.net.RequestListener;

class StatUploadCallback implements RequestListener {

    final StatUploadTask owner;

    StatUploadCallback(StatUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int finishedSize, int totalSize) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onData(byte[] data) {

        EgretContext.flush();
        EgretContext.info(RuntimeStatReporter.TAG, "saved!");

    }

    @Override
    public void onResponseHeader(String responseHeader) {

    }
}
