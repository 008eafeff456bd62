/*
 * In onCreate the plugin registers itself as the GL view's static key handler. In onDestory it
 * unregisters only if it is still the registered one, so a later plugin's registration is left in
 * place. Each key becomes a JSON message sent through the engine.
 */
package org.egret.runtime.keyevent;

import android.content.Context;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.RuntimeLifecycle;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the keys the GL view hands it to the game script under the tag "egret.keyEvent", as
 * {"action": "keyDown" or "keyUp", "data": {"keyCode": code}}.
 */
public class KeyEventPlugin implements RuntimeLifecycle, KeyEventHandler {
    private static final String TAG = "egret.keyEvent";
    /**
     * Held weakly so this plugin, which the static view field keeps, does not keep the engine
     * alive. Keys that arrive after the engine is gone are logged and dropped.
     */
    private final WeakReference<EgretGameEngineBase> gameEngine;

    public KeyEventPlugin(EgretGameEngineBase gameEngine) {
        this.gameEngine = new WeakReference<>(gameEngine);
    }

    @Override
    public void handleKey(int keyCode, int action) {
        EgretGameEngineBase engine = gameEngine.get();
        if (engine == null) {
            EgretContext.debug(TAG, "handleKey : gameEngine is lost . ");
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("keyCode", keyCode);
            JSONObject obj = new JSONObject();
            // Any action other than ACTION_UP, ACTION_MULTIPLE included, is reported as keyDown.
            obj.put("action", action == KeyEvent.ACTION_UP ? "keyUp" : "keyDown");
            obj.put("data", data);
            engine.callEgretInterface(TAG, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Context context) {
        GL2JNIView.keyEventHandler = this;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {
        if (GL2JNIView.keyEventHandler == this) {
            GL2JNIView.keyEventHandler = null;
        }
    }
}
