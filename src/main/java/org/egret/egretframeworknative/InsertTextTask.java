/*
 * Runnable that hands its captured byte array, unchanged, to native text insertion.
 */
package org.egret.egretframeworknative;

final class InsertTextTask implements Runnable {
    final byte[] data;

    InsertTextTask(byte[] text) {
        data = text;
    }

    @Override
    public void run() {
        EGTJniShell.nativeInsertText(data);
    }
}
