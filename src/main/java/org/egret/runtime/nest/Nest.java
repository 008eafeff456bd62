/*
 * A process-wide singleton: init must run before callback, because callback hands the stored
 * engine and context to every proxy. Each message is parsed, a missing param is replaced by an
 * empty object, and a fresh implementation is chosen for each call before the proxy executes.
 * Malformed JSON, or a missing module or action, is logged and nothing runs. It also holds static
 * helpers for reading optional JSON strings and for URL encoding.
 */
package org.egret.runtime.nest;

import android.content.Context;

import java.net.URLEncoder;

import org.egret.android.util.ReflectUtil;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the game script's Nest calls, {"module", "action", "param"}, under "nest" and runs
 * each as a NestProxy. The implementation is the launcher's context when it has the action's
 * method, else NestLoginImpl for module "user" and NestPayImpl for "iap".
 */
public class Nest {
    private static final String TAG = "Nest";
    private static Nest instance;

    private EgretGameEngineBase engine;
    private Context context;

    public static synchronized Nest getInstance() {
        if (instance == null) {
            instance = new Nest();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        // Drops the singleton without clearing its fields, so the next getInstance builds a new
        // one that needs init again.
        instance = null;
    }

    public void init(EgretGameEngineBase engine, Context context) {
        this.engine = engine;
        this.context = context;
    }

    public void callback(String message) {
        try {
            JSONObject object = new JSONObject(message);
            String module = object.getString("module");
            String action = object.getString("action");
            JSONObject param = object.optJSONObject("param");
            new NestProxy(engine, implementation(module, action), module, action,
                    param != null ? param : new JSONObject()).execute();
        } catch (JSONException e) {
            EgretContext.error(TAG, "bad nest call: " + message);
        }
    }

    private Object implementation(String module, String action) {
        // A context that declares the action with one Object parameter handles it for any module,
        // even "user" or "iap".
        if (ReflectUtil.hasMethod(context, action, new Class[]{Object.class})) {
            return context;
        }
        if (module.equals("user")) {
            return new NestLoginImpl();
        }
        if (module.equals("iap")) {
            return new NestPayImpl();
        }
        // Any other module, with no matching context method, gets no implementation and the proxy
        // is built with null.
        return null;
    }

    public static String getStringFromJSON(JSONObject json, String key) {
        return getStringFromJSON(json, key, "");
    }

    public static String getStringFromJSON(JSONObject json, String key, String defaultValue) {
        // A null json or an absent key gives the default. A present key is read with optString, so
        // a number 5 yields "5".
        return json != null && json.has(key) ? json.optString(key, defaultValue) : defaultValue;
    }

    public static String toURLEncoded(String value) {
        try {
            // Null is encoded as the empty string, and spaces become "+" as in form encoding, so
            // "a b" gives "a+b".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
