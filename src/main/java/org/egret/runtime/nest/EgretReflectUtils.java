package org.egret.runtime.nest;

import org.json.JSONObject;

public class EgretReflectUtils {
    /**
     * Answers the Nest action an implementation was handed.
     */
    public static void invokeNestProxyCallback(Object proxy, JSONObject jsonObject) {
        ((NestAction) proxy).invokeCallback(jsonObject);
    }
}
