/*
 * Runnable that tells native code the soft keyboard has been hidden.
 */
package org.egret.egretframeworknative;

final class KeyboardHideTask implements Runnable {
    @Override
    public void run() {
        EGTJniShell.nativeKeyboardDidHide();
    }
}
