/*
 * Logger sink that prints each message at Android info priority.
 */
package org.egret.egretframeworknative;

import android.util.Log;

final class InfoLogger implements EgretContext.Logger {
    @Override
    public void print(String tag, String msg) {
        Log.i(tag, msg);
    }
}
