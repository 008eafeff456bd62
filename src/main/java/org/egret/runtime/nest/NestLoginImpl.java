/*
 * Default login entry points that only log an error asking the launcher project for a real
 * implementation. login and checkLogin give no answer here, since results are expected through
 * afterLogin, while isSupport answers with status "0" and an empty loginType array through
 * EgretReflectUtils.invokeNestProxyCallback.
 */
package org.egret.runtime.nest;

import org.egret.egretframeworknative.EgretContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有登录接口的实现类
 */

public class NestLoginImpl {
    private static final String TAG = "NestLoginImpl";

    /**
     * Reported as the isSupport status.
     */
    private static final String IMPL_SUPPORT_ENABLE = "0";

    public void login(Object proxy) {
        //return in afterLogin()
        EgretContext.error(TAG, "Implement login method in launcher project");
    }

    public void isSupport(Object proxy) {
        EgretContext.error(TAG, "Register user impl in launcher project");

        JSONObject retInfo = new JSONObject();
        JSONArray loginTypeArray = new JSONArray();
        try {
            retInfo.put("status", IMPL_SUPPORT_ENABLE);
            retInfo.put("loginType",loginTypeArray);
            EgretReflectUtils.invokeNestProxyCallback(proxy, retInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkLogin(Object proxy) {
        EgretContext.error(TAG, "Implement checkLogin method in launcher project");
        //return in afterLogin()
    }
}
