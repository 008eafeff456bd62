/*
 * Runnable that passes an empty UTF-8 byte array to native text insertion, printing a stack trace
 * if encoding fails.
 */
package org.egret.egretframeworknative;

import java.io.UnsupportedEncodingException;

final class InsertEmptyTextTask implements Runnable {
    @Override
    public void run() {
        try {
            EGTJniShell.nativeInsertText("".getBytes("UTF8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
