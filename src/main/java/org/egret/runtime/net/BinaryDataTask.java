/*
 * Delivers a successful response to native code with status 0, as raw bytes when the owner is
 * binary, else as a String decoded with the platform default charset.
 */
package org.egret.runtime.net;

class BinaryDataTask implements Runnable {

    final byte[] data;
    final NativeCallbacks owner;

    BinaryDataTask(NativeCallbacks owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        if (owner.binary) {
            JniShell.requestBinaryCallback(owner.requestId, 0, data);
        } else {
            JniShell.requestCallback(owner.requestId, 0, new String(data));
        }
    }

}
