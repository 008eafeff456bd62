/*
 * Runnable that tells native code the keyboard input session has finished.
 */
package org.egret.egretframeworknative;

final class KeyboardFinishTask implements Runnable {
    @Override
    public void run() {
        EGTJniShell.nativeKeyboardFinish();
    }
}
