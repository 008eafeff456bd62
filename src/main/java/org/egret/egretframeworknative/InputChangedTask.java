/*
 * Runnable carrying a text byte array that it hands to native input-change handling.
 */
package org.egret.egretframeworknative;

final class InputChangedTask implements Runnable {
    final byte[] data;

    InputChangedTask(byte[] text) {
        data = text;
    }

    @Override
    public void run() {
        EGTJniShell.nativeInputChanged(data);
    }
}
