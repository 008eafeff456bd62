/*
 * Logger sink that prints each message at Android debug priority.
 */
package org.egret.egretframeworknative;

import android.util.Log;

final class DebugLogger implements EgretContext.Logger {
    @Override
    public void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
