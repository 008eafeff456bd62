/*
 * The GL view calls this for each key event, with code and action.
 */
package org.egret.runtime.keyevent;

public interface KeyEventHandler {
    void handleKey(int keyCode, int action);
}
