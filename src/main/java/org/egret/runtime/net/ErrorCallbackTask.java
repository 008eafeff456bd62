/*
 * Reports a failed request to native code with status 1 and the formatted HttpRequest error
 * message.
 */
package org.egret.runtime.net;

class ErrorCallbackTask implements Runnable {

    final String message;
    final NativeCallbacks owner;

    ErrorCallbackTask(NativeCallbacks owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        JniShell.requestCallback(owner.requestId, 1, message);
    }

}
