/*
 * Routes a Nest action to NestDelegate. execute sends known actions to the matching before-hook
 * and anything else to executeImplements. invokeCallback sends login, checkLogin and pay results
 * to the matching after-hook and every other result straight to the runtime. The delegate is the
 * shared NestDelegate.temp_instance, held weakly; when it is gone, both methods only log.
 */
package org.egret.runtime.nest;

import android.util.Log;

import java.lang.ref.WeakReference;

import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.egret.egretframeworknative.EgretContext;
import org.json.JSONObject;

/**
 * NestAction 子类
 */

public class NestProxy extends NestAction {
    public static final String TAG = "NestProxy";

    /**
     * Captures whatever temp_instance holds when the proxy is created; the static field keeps that
     * instance alive unless it is reassigned.
     */
    private WeakReference<NestDelegate> nestDelegate = new WeakReference<>(NestDelegate.temp_instance);

    private boolean hasNestDelegate() {
        return nestDelegate != null && nestDelegate.get() != null;
    }

    @Override
    public void invokeCallback(final JSONObject jsonObject) {

        if (!hasNestDelegate()) {
            EgretContext.debug(TAG, "invokeCallback : nestDelegate is lost . ");
        } else if (action.equals("login") || action.equals("checkLogin")) {
            nestDelegate.get().afterLogin(this, jsonObject);
        } else if (action.equals("pay")) {
            nestDelegate.get().afterPay(this, jsonObject);
        } else {
            sendToRuntime(jsonObject);
        }


    }

    public NestProxy(EgretGameEngineBase gameEngine, Object nestActivity, String moduleName, String action, JSONObject jsonObject) {
        super(gameEngine, nestActivity, moduleName, action, jsonObject);

    }

    @Override
    public void execute() {
        if (!hasNestDelegate()) {
            EgretContext.debug(TAG, "execute : nestDelegate is lost . ");
            return;
        }
        if (action.equals("pay")) {
            nestDelegate.get().beforePay(this);
        } else if (action.equals("share")) {
            nestDelegate.get().beforeShare(this);
        } else if (action.equals("checkLogin")) {
            nestDelegate.get().beforeCheckLogin(this);
        } else if (action.equals("login")) {
            nestDelegate.get().beforeLogin(this);
        } else if (action.equals("logout")) {
            nestDelegate.get().beforeLogout(this);
        } else if (action.equals("getInfo")) {
            nestDelegate.get().beforeGetInfo(this);
        } else if (action.equals("getFriends")) {
            nestDelegate.get().beforeGetFriends(this);
        } else if (action.equals("openBBS")) {
            nestDelegate.get().beforeOpenBBS(this);
        } else if (moduleName.equals("user") && action.equals("isSupport")) {
            nestDelegate.get().beforeUserIsSupport(this);
        } else {
            executeImplements();
        }
    }

    /**
     * Null when the delegate is gone or when check-login has not yet stored any app info.
     */
    public JSONObject getAppInfo() {
        return hasNestDelegate() ? nestDelegate.get().getAppInfoParams() : null;
    }

    public JSONObject getGlobalParams() {
        Log.e("deprecated", "请使用NestProxy.getAppInfo代替NextProxy.getGlobalParams");
        return getAppInfo();
    }


}
