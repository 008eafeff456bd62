/*
 * Carries one binary WebSocket message for a connection and, when run, hands it to the native
 * onmessage callback.
 */
package org.egret.android.websocket.jni;

final class BinaryMessageTask implements Runnable {
    final byte[] message; 
    final int connectionId;  

    BinaryMessageTask(int connectionId, byte[] message)
    {
        this.message = message;
        this.connectionId = connectionId;        
    }

    public void run() {
        JniShell.websocket_onmessage(connectionId, message);
    }    
}
