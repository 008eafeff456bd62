/*
 * Runnable that tells native code the soft keyboard has been shown.
 */
package org.egret.egretframeworknative;

final class KeyboardShowTask implements Runnable {
    @Override
    public void run() {
        EGTJniShell.nativeKeyboardDidShow();
    }
}
