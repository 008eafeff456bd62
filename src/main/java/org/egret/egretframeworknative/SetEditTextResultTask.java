/*
 * Runnable that passes its captured bytes to native code as the edit-text dialog's result.
 */
package org.egret.egretframeworknative;

final class SetEditTextResultTask implements Runnable {
    final byte[] data;

    SetEditTextResultTask(byte[] text) {
        data = text;
    }

    @Override
    public void run() {
        EGTJniShell.nativeSetEditTextDialogResult(data);
    }
}
