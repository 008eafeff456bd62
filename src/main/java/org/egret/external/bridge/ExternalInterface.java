package org.egret.external.bridge;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.engine.IGameExternalInterface;

/**
 * The bridge between Java and the game script: call sends to the script through the engine,
 * and the engine hands each script message to callBack(name, value).
 */
public class ExternalInterface implements IGameExternalInterface {
    private static final String TAG = "ExternalInterface";
    private static ExternalInterface instance;

    private final HashMap<String, Object> callbacks = new HashMap<>();
    private boolean enabled = false;

    public static synchronized ExternalInterface getInstance() {
        if (instance == null) {
            instance = new ExternalInterface();
        }
        return instance;
    }

    /**
     * destroy also drops the instance, so a later getInstance builds a fresh one that is disabled
     * and has no callbacks; enable and addCallBack must run again.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.callbacks.clear();
            instance.enabled = false;
            instance = null;
        }
    }

    public void enable() {
        enabled = true;
    }

    @Override
    public void call(String functionName, String value) {
        // Calls made before enable are dropped with a warning, not queued for later.
        if (enabled) {
            nativeCall(functionName, value);
        } else {
            EgretContext.warn(TAG, "not enabled, dropped call " + functionName);
        }
    }

    @Override
    public synchronized void addCallBack(String functionName, Object callback) {
        callbacks.put(functionName, callback);
    }

    /**
     * Entry the engine calls with a script message. The callback is often a private class of its
     * owner, so its callBack(String) is made accessible before the call.
     */
    public static void callBack(String functionName, String value) {
        Object callback;
        // Only the lookup holds the class lock; the callback itself runs outside it.
        synchronized (ExternalInterface.class) {
            callback = instance == null ? null : instance.callbacks.get(functionName);
        }
        if (callback == null) {
            EgretContext.warn(TAG, "no callback for " + functionName);
            return;
        }
        try {
            // getMethod finds only a public callBack(String). Any lookup or invoke failure is
            // logged, never thrown back to the engine.
            Method method = callback.getClass().getMethod("callBack", String.class);
            method.setAccessible(true);
            method.invoke(callback, value);
        } catch (Exception e) {
            EgretContext.error(TAG, "callBack " + functionName + ": " + e);
        }
    }

    private static native void nativeCall(String functionName, String value);
}
