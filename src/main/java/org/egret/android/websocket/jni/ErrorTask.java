/*
 * Carries an error text for a connection and, when run, passes it to the native onerror callback.
 */
package org.egret.android.websocket.jni;

final class ErrorTask implements Runnable {
    final String errorMessage; 
    final int connectionId;  

   
    ErrorTask(int connectionId, String errorMessage)
    {   
        this.errorMessage = errorMessage;
        this.connectionId = connectionId;
    }

    public void run() {
        JniShell.websocket_onerror(connectionId, errorMessage);
    }    
}
