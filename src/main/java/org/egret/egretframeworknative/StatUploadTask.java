/*
 * Sends the reporter's payload as a POST body to its statUrl, with StatUploadCallback as listener.
 * Both values are read from the reporter when the task runs, not when it is created.
 */
package org.egret.egretframeworknative;

import org.egret.runtime.net.HttpRequest;

class StatUploadTask implements Runnable {

    final RuntimeStatReporter owner;

    StatUploadTask(RuntimeStatReporter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        StatUploadCallback callbackTask = new StatUploadCallback(this);
        HttpRequest request = new HttpRequest.Builder(owner.statUrl).
                setMethod("POST").
                setBody(owner.payload.getBytes()).
                setListener(callbackTask).
                build();

        request.start();
    }
}
