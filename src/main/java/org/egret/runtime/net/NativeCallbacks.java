/*
 * Forwards each listener event of one request to native code by wrapping it in a task and handing
 * it to EgretContext.post instead of calling JniShell directly on the request thread; binary
 * decides whether data arrives as bytes or as a String.
 */
package org.egret.runtime.net;

import org.egret.egretframeworknative.EgretContext;

final class NativeCallbacks implements RequestListener {

    final int requestId;
    final boolean binary;

    NativeCallbacks(boolean binary, int requestId) {
        this.binary = binary;
        this.requestId = requestId;
    }

    @Override
    public void onProgress(int finishedSize, int totalSize) {
        EgretContext.post(new ProgressCallbackTask(this, finishedSize, totalSize));
    }

    @Override
    public void onError(String error) {
        EgretContext.post(new ErrorCallbackTask(this, error));
    }

    @Override
    public void onData(byte[] result) {
        EgretContext.post(new BinaryDataTask(this, result));
    }

    @Override
    public void onResponseHeader(String header) {
        EgretContext.post(new HeaderCallbackTask(this, header));
    }

}
