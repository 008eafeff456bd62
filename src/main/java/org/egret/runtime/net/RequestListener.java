/*
 * Events of one HttpRequest: headers as JSON, progress per chunk, then onData or onError.
 */
package org.egret.runtime.net;

public interface RequestListener {

    void onProgress(int finishedSize, int totalSize);

    void onError(String error);

    void onData(byte[] data);

    void onResponseHeader(String responseHeader);

}
