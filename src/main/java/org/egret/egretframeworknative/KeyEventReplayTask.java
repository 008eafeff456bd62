/*
 * Runnable that replays a captured key event through the given key handler, passing the stored key
 * code and the event's action.
 */
package org.egret.egretframeworknative;

import android.view.KeyEvent;

class KeyEventReplayTask implements Runnable {
    final KeyEvent event;
    final org.egret.runtime.keyevent.KeyEventHandler handler;
    final int keyCode;
    final GL2JNIView view;

    KeyEventReplayTask(GL2JNIView view, org.egret.runtime.keyevent.KeyEventHandler handler, int keyCode, KeyEvent event) {
        this.view = view;
        this.handler = handler;
        this.keyCode = keyCode;
        this.event = event;
    }

    @Override
    public void run() {
        // The action is read from the stored event when the task runs.
        handler.handleKey(keyCode, event.getAction());
    }
}
