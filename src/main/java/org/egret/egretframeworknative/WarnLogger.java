/*
 * Logger sink that prints each message at Android warning priority.
 */
package org.egret.egretframeworknative;

import android.util.Log;

final class WarnLogger implements EgretContext.Logger {
    @Override
    public void print(String tag, String msg) {
        Log.w(tag, msg);
    }
}
