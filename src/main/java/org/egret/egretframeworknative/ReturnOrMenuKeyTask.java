/*
 * Runnable that forwards a back or menu key to the renderer as a numeric code.
 */
package org.egret.egretframeworknative;

import android.view.KeyEvent;

class ReturnOrMenuKeyTask implements Runnable {
    final int action;
    final GL2JNIView view;

    ReturnOrMenuKeyTask(GL2JNIView view, int action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void run() {
        if (view.renderer == null) {
            return;
        }

        // Native code receives 0 for KEYCODE_BACK and 1 for any other value, such as a menu key
        // code.
        view.renderer.handleReturnOrMenuKey(action == KeyEvent.KEYCODE_BACK ? 0 : 1);
    }
}
