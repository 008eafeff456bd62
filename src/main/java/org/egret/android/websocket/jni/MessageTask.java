/*
 * Carries one text WebSocket message for a connection and, when run, hands it to the native
 * onmessage callback.
 */
package org.egret.android.websocket.jni;

final class MessageTask implements Runnable {
    final String message; 
    final int connectionId;  

    MessageTask(int connectionId, String message)
    {
        this.message = message;
        this.connectionId = connectionId;        
    }

    public void run() {
        JniShell.websocket_onmessage(connectionId, message);
    }    
}
