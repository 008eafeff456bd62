package org.egret.runtime.nest;

import org.egret.android.util.ReflectUtil;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.json.JSONObject;

/**
 * One call from the game script to a Nest module. After its hook, the action runs as the public
 * method of the same name, taking this action, on the implementation object.
 */
public abstract class NestAction {
    private static final String TAG = "NestAction";

    protected EgretGameEngineBase gameEngine;
    protected Object nestActivity;
    protected String moduleName;
    protected String action;
    /**
     * Replaced by onHookComplete with the hook's result.
     */
    public JSONObject key_params;

    public NestAction(EgretGameEngineBase gameEngine, Object nestActivity, String moduleName, String action, JSONObject params) {
        this.gameEngine = gameEngine;
        this.nestActivity = nestActivity;
        this.moduleName = moduleName;
        this.action = action;
        this.key_params = params;
    }

    public abstract void execute();

    public abstract void invokeCallback(JSONObject jsonObject);

    /**
     * The hook's params replace the original ones before the implementation runs.
     */
    public void onHookComplete(JSONObject params) {
        key_params = params;
        executeImplements();
    }

    public void executeImplements() {
        if (nestActivity == null) {
            EgretContext.error(TAG, "no implementation of " + moduleName + "." + action);
            return;
        }
        // The implementation receives this action, so it can answer through invokeCallback or
        // sendToRuntime.
        ReflectUtil.invoke(nestActivity, action, new Class[]{Object.class}, new Object[]{this});
    }

    public void sendToRuntime(JSONObject jsonObject) {
        // Replies go back under the same "nest" tag that Nest receives calls on.
        gameEngine.callEgretInterface("nest", jsonObject.toString());
    }
}
