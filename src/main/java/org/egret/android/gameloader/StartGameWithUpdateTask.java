/*
 * Runnable posted once update info is parsed; it tells native code to start the game with the
 * updated URL.
 */
package org.egret.android.gameloader;

class StartGameWithUpdateTask implements Runnable {
    final UpdateInfoCallback callback;
    StartGameWithUpdateTask(UpdateInfoCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        JniShell.nativeStartGameWithUpdatedUrl();
    }
}
