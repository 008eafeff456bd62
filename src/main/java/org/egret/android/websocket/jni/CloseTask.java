/*
 * Carries a connection's close code and reason and, when run, delivers them to the native onclose
 * callback.
 */
package org.egret.android.websocket.jni;

final class CloseTask implements Runnable {
    final int code ;
    final String reason;
    final int connectionId;     

    CloseTask(int connectionId, int code, String reason)
    {
        this.code = code;
        this.reason = reason;
        this.connectionId = connectionId;
    }

    public void run() {
        JniShell.websocket_onclose(connectionId, code, reason);
    }   
}
