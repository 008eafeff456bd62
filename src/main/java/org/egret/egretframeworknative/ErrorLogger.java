/*
 * Logger sink that prints each message at Android error priority.
 */
package org.egret.egretframeworknative;

import android.util.Log;

final class ErrorLogger implements EgretContext.Logger {
    @Override
    public void print(String tag, String msg) {
        Log.e(tag, msg);
    }
}
