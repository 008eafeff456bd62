/*
 * Runnable that forwards one backward-delete keystroke to native code when run.
 */
package org.egret.egretframeworknative;

final class DeleteBackwardTask implements Runnable {
    @Override
    public void run() {
        EGTJniShell.nativeDeleteBackward();
    }
}
