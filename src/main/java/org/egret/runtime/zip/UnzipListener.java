/*
 * Receives unzip progress in bytes, then completion or an error message.
 */
package org.egret.runtime.zip;

public interface UnzipListener {
    void onComplete();

    void onProgress(int loaded, int total);

    void onError(String msg);
}
