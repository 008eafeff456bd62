/*
 * When run, tells the native onopen callback that the given connection has opened.
 */
package org.egret.android.websocket.jni;

final class OpenTask implements Runnable {
    final int connectionId; 
    OpenTask(int connectionId)
    {
        this.connectionId = connectionId;
    }

    public void run() {
        JniShell.websocket_onopen(connectionId);
    }    
}
