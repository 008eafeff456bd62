/*
 * Runs the work around each Nest action on behalf of NestProxy. Before-hooks either pass the
 * request parameters straight on or do network work first, and after-hooks process results before
 * they reach the game. Check-login fetches and RSA-decrypts app info into appInfo. Login sends the
 * channel login result plus encrypted device details to the server and stores the returned user id
 * in egretUserId, which pay later puts into its order request. Every network call runs on the
 * "executor" TaskExecutor from EgretContext, and answers return through the proxy's
 * onHookComplete, invokeCallback or sendToRuntime.
 */
package org.egret.runtime.nest;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.egret.android.util.CryptoUtil;
import org.egret.android.util.Md5Util;
import org.egret.egretframeworknative.engine.Debugger;
import org.egret.egretframeworknative.engine.EgretNativeUI;
import org.egret.egretframeworknative.engine.GameOptions;
import org.egret.egretframeworknative.EgretContext;
import org.egret.runtime.executor.TaskExecutor;
import org.json.JSONException;
import org.json.JSONObject;

public class NestDelegate {

    private final static String TAG = "NestDelegate";

    /**
     * Values written to or compared with the "result" key; afterLogin treats only "0" as success.
     */
    private static final String STATUS_ERROR = "-1";
    private static final String STATUS_SUCCESS = "0";

    /**
     * Base for getInfo and placeOrder unless the open API version is "5" or "6", and the default
     * base for the login request.
     */
    public String API_DOMAIN="https://api.egret-labs.org/v2/";
    /**
     * Base chosen instead of API_DOMAIN when egret_open_api_version is "5" or "6".
     */
    public String API_DOMAIN2="https://api.egret-labs.org/v2/";

    /**
     * Keys of the device-info JSON that afterLogin encrypts into the eguInfo query parameter.
     */
    private final static String JSON_USER_INFO_IMEI = "imei";
    private final static String JSON_USER_INFO_IMSI = "imsi";
    private final static String JSON_USER_INFO_ANDROID_ID = "android_id";
    private final static String JSON_USER_INFO_SCREEN = "screen_size";
    private final static String JSON_USER_INFO_MAC_WLAN = "mac_wlan";
    private final static String JSON_USER_INFO_BRAND = "brand";
    private final static String JSON_USER_INFO_MODEL = "model";
    private final static String JSON_USER_INFO_ANDROID = "android";

    /**
     * Hex-encoded public key used both by encrypt for device info and by beforeCheckLogin to
     * decrypt the getInfo answer.
     */
    private final static String RSA_PUBLIC_KEY_CHANNEL = "30819f300d06092a864886f70d010101050003818d0030818902818100f6e74560577e55ab47b4afae01075304dba1588efedc53ae0fdae170162a63942b937e0e1101a53bf2a9122248d91a9e50173130cb058eceb54ac6d89c9e7d98306f36e7bd2edd77957ff05ed50c8653fc6e28f94257309c1eb550915b5202fce95f74ce6097b378a9bba4538289eb85dad3fd7658fb26be23c8b98dabf6f8070203010001";

    /**
     * Shared instance that NestProxy points to weakly; this static field is what keeps it
     * reachable.
     */
    public static NestDelegate temp_instance= new NestDelegate();
    /**
     * Null until a check-login answer has been stored by setAppInfoParams.
     */
    private JSONObject appInfo;
    /**
     * Set from the "id" of a successful login answer and sent as "id" when placing an order.
     */
    protected String egretUserId;

    //微博
    private final String SP_ID_WEIBO = "10675";
    /**
     * Taken from the login parameters only for the SP_ID_WEIBO channel, and posted with each
     * share.
     */
    private String accessToken;
    /**
     * Appended directly after the share description to form the posted text.
     */
    private String gameUrl;
    /**
     * Value the egret.runtime.nest option must have before share posts to the channel instead of
     * passing through.
     */
    private final String NEST_VERSION_TWO = "2";
    /**
     * userId, appKey and sign are set only by a login with spLogin "1" and keep their values
     * across later logins.
     */
    private String userId;
    private String appKey;
    private String sign;

    /**
     * A missing or empty gameId is only logged, so callers can still receive null or "".
     */
    public String getEgretAppId() {
        String appId = GameOptions.getInstance().getStringOption("egret.runtime.gameId");
        if(appId == null || appId.isEmpty()){
            Debugger.print("appId is null");
        }
        return appId;
    }

    /**
     * Same check as getEgretAppId for the spid option; the result is compared with SP_ID_WEIBO in
     * several methods.
     */
    public String getEgretSpId() {
        String spId = GameOptions.getInstance().getStringOption("egret.runtime.spid");
        if(spId == null || spId.isEmpty()){
            Debugger.print("spid is null");
        }
        return spId;
    }

    /**
     * Encrypts the UTF-8 bytes with the channel key and returns URL-safe Base64 so the text can
     * sit in a query string as is; any exception during encryption gives null.
     */
    private String encrypt(String str){

        byte[] publicKeyBuffer = CryptoUtil.hexToBytes(RSA_PUBLIC_KEY_CHANNEL);

        byte[] encrypted=null;
        try {
            encrypted = CryptoUtil.encryptRsa(str.getBytes("UTF-8"), publicKeyBuffer);
        } catch (Exception e) {
            return null;
        }

        return CryptoUtil.toUrlSafeBase64(encrypted);
    }

    /**
     * Default hooks hand the request's key_params back unchanged through onHookComplete;
     * subclasses can override them.
     */
    public void beforeLogin(final NestProxy proxy){
        proxy.onHookComplete(proxy.key_params);
    }

    protected void beforeLogout(final NestProxy proxy){
        proxy.onHookComplete(proxy.key_params);
    }

    public void beforeGetInfo(final NestProxy proxy){
        proxy.onHookComplete(proxy.key_params);
    }

    protected void beforeGetFriends(final NestProxy proxy){
        proxy.onHookComplete(proxy.key_params);
    }

    public void beforeOpenBBS(final NestProxy proxy){
        proxy.onHookComplete(proxy.key_params);
    }

    public void beforeUserIsSupport(final NestProxy proxy){
        proxy.onHookComplete(proxy.key_params);
    }

    /**
     * share decides between posting the text itself and passing the request through.
     */
    public void beforeShare(final NestProxy proxy) {
        share(proxy);
    }

    /**
     * A pay first needs a server-side order, which generateOrder creates before the hook
     * completes.
     */
    public void beforePay(final NestProxy proxy) {
        generateOrder(proxy);
    }

    /**
     * Builds the getInfo URL from the channel and game ids, then fetches it on the executor.
     * Success stores the app info and continues the hook. Failure sends result "-1" through
     * invokeCallback; for checkLogin that reaches afterLogin, which forwards it unchanged to the
     * runtime because the result is not "0".
     */
    public void beforeCheckLogin(final NestProxy proxy){

        String apiUrl = API_DOMAIN + "app/getInfo?";

        // Versions "5" and "6" both switch to API_DOMAIN2; null or any other value keeps
        // API_DOMAIN.
        String nestVersion = (String) GameOptions.getInstance().getOption("egret_open_api_version");
        if (nestVersion != null && nestVersion.equals("5")) {
            apiUrl = API_DOMAIN2 + "app/getInfo?";
        }
        if (nestVersion != null && nestVersion.equals("6")) {
            apiUrl = API_DOMAIN2 + "app/getInfo?";
        }
        apiUrl += "egretChanId=" + getEgretSpId();
        apiUrl += "&egretGameId=" + getEgretAppId();

        final String egretFinalAPI = apiUrl;

        EgretContext.info(TAG, "egret checkLogin url:" + egretFinalAPI);

        TaskExecutor executor = (TaskExecutor) EgretContext.get("executor");

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The request blocks this worker thread; the loading bar is dismissed on both the
                // success and failure paths.
                EgretNativeUI.showLoadingBar("请求登录参数", "请稍候。。。");
                NestHttpClient net = new NestHttpClient();
                final String response = net.getRequest(egretFinalAPI);

                JSONObject answer = new JSONObject();
                try {

                    EgretNativeUI.dismissLoadingBar();
                    //解密app信息
                    byte[] decodeBuffer = CryptoUtil.decodeUrlSafeBase64(response);
                    // The answer is URL-safe Base64 of RSA data decrypted with the same public
                    // key; an exception in any of these steps goes to the catch.
                    byte[] publicKeyBuffer = CryptoUtil.hexToBytes(RSA_PUBLIC_KEY_CHANNEL);
                    byte[] unEncryptStr = CryptoUtil.decryptRsa(decodeBuffer, publicKeyBuffer);
                    String unEncryptString = new String(unEncryptStr, "UTF-8");
                    setAppInfoParams(unEncryptString);
                    proxy.onHookComplete(proxy.key_params);



                } catch (Exception e) {
                    // A malformed or undecryptable answer fails the login parameters.
                    e.printStackTrace();
                    EgretNativeUI.dismissLoadingBar();

                    try {
                        // "-1" is the same value as STATUS_ERROR.
                        answer.put("result", "-1");//设定为失败的状态
                        proxy.invokeCallback(answer);
                        EgretNativeUI.showErrorTips("获取登录参数失败");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    public JSONObject getAppInfoParams() {
        return appInfo;
    }

    /**
     * Parses the text and unwraps a "data" object if there is one. For SP_ID_WEIBO it copies
     * channelAppUrl into appUrl, for example {"data":{"channelAppUrl":"u"}} becomes
     * {"channelAppUrl":"u","appUrl":"u"}. A JSON error returns false and leaves appInfo unchanged.
     */
    public Boolean setAppInfoParams(String appInfoStr) {


        Log.d(TAG, "appInfo:" + appInfoStr);
        JSONObject appInfoJson = null;
        try {
             appInfoJson = new JSONObject(appInfoStr);
            if (appInfoJson.has("data")) {
                appInfoJson = appInfoJson.getJSONObject("data");
            }

            if(getEgretSpId().equals(SP_ID_WEIBO)){
                appInfoJson.put("appUrl",appInfoJson.getString("channelAppUrl"));
            }

        } catch (JSONException e) {
            return false;
        }
        return setAppInfoParams(appInfoJson);
    }

    /**
     * Stores the given object itself, not a copy, and always reports true.
     */
    public Boolean setAppInfoParams(JSONObject jsonObject) {
        appInfo = jsonObject;
        return true;
    }

    /**
     * goodsId is required: without it the game gets the failure result. goodsNumber and serverId
     * default to "1".
     */
    public void generateOrder(final NestProxy proxy) {

        // With null key_params the method returns without any callback.
        JSONObject jsonObject = proxy.key_params;
        if (jsonObject != null) {
            try {
                // getString throws when goodsId is absent, which goes to the outer catch and
                // reports STATUS_ERROR.
                String goodsId = jsonObject.getString("goodsId");
                String goodsNumber = Nest.getStringFromJSON(jsonObject,"goodsNumber","1");
                String serverId = Nest.getStringFromJSON(jsonObject,"serverId","1");
                String ext = Nest.getStringFromJSON(jsonObject,"ext");

                String apiUrl = API_DOMAIN + "user/placeOrder?";

                String nestVersion = (String) GameOptions.getInstance().getOption("egret_open_api_version");
                if(nestVersion != null && nestVersion.equals("5")){
                    apiUrl = API_DOMAIN2 + "user/placeOrder?";
                }

                if (nestVersion != null && nestVersion.equals("6")) {
                    apiUrl = API_DOMAIN2 + "user/placeOrder?";
                }

                // The id comes from the last successful login; the goods fields and ext are
                // URL-encoded, and each parameter ends with "&".
                apiUrl += "id=" + egretUserId + "&";
                apiUrl += "appId=" + getEgretAppId() + "&";
                apiUrl += "goodsId=" + Nest.toURLEncoded(goodsId) + "&";
                apiUrl += "goodsNumber=" + Nest.toURLEncoded(goodsNumber) + "&";
                apiUrl += "serverId=" + Nest.toURLEncoded(serverId) + "&";
                apiUrl += "time=" + System.currentTimeMillis() + "&";
                apiUrl += "ext=" + Nest.toURLEncoded(ext) + "&";
                // The loginType option is appended as its toString value without URL encoding.
                if(GameOptions.getInstance().getOption("loginType") != null){
                    String loginTypeWeb = GameOptions.getInstance().getOption("loginType").toString();
                    apiUrl += "loginType=" + loginTypeWeb + "&";
                }
                // runtime=1 has no trailing "&", so the cps suffix brings its own, e.g.
                // "...&runtime=1&open=egret&data=open_<gameId>_<spid>".
                apiUrl+="runtime=1";
                Object runtimeObj = GameOptions.getInstance().getOption("egret.runtime.coop");
                // Object.equals matches only a String option equal to "cps".
                if(runtimeObj != null && runtimeObj.equals("cps")){
                    apiUrl+="&open=egret&data=open_"+getEgretAppId()+"_"+getEgretSpId();
                }

                final String egretFinalAPI = apiUrl;

                EgretContext.info(TAG, "egret pay url:" + egretFinalAPI);

                TaskExecutor executor = (TaskExecutor) EgretContext.get("executor");


                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        EgretNativeUI.showLoadingBar("生成订单", "请稍候。。。");
                        NestHttpClient net = new NestHttpClient();
                        String response = net.getRequest(egretFinalAPI);
                        JSONObject answer = new JSONObject();
                        try {
                            EgretNativeUI.dismissLoadingBar();
                            // A success continues the hook with the answer's "data" object after
                            // fixOrderJson. A non-JSON answer or a missing "data" sends result
                            // "-1" through invokeCallback, which for pay reaches afterPay and goes
                            // on to the runtime.
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            fixOrderJson(data);
                            proxy.onHookComplete(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            EgretNativeUI.dismissLoadingBar();
                            try {
                                answer.put("result", "-1");//设定为失败的状态
                                proxy.invokeCallback(answer);
                                EgretNativeUI.showErrorTips("获取订单失败");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    proxy.invokeCallback(new JSONObject().put("result", STATUS_ERROR));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Hook that subclasses can override to change the order data in place before it continues.
     */
    protected void fixOrderJson(JSONObject cpOrder){

    }

    /**
     * Handles the result of login and checkLogin. When it succeeds, it repeats the result's
     * parameters to the server with device info and an optional sign, then sends the server's
     * "data" to the runtime.
     */
    public void afterLogin(final NestProxy proxy, final JSONObject jsonObject) {
        try {

            // A login without result, or a Weibo login without access_token, is sent to the game as
            // a failure.
            if(getEgretSpId().equals(SP_ID_WEIBO)){
                // Kept so that a later share can post with this token.
                accessToken = jsonObject.getString("access_token");
            }


            String result = jsonObject.getString("result");
            // Any result other than "0" goes to the runtime unchanged and no server call is made.
            if (!result.equals(STATUS_SUCCESS)) {
                proxy.sendToRuntime(jsonObject);
                return;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            proxy.sendToRuntime(jsonObject);
            return;
        }

        // "3" and "6" select the v3 player path, "5" the v2 game path, and null or any other value
        // uses API_DOMAIN plus "game/"; the spid and game id are appended in each case.
        String nestVersion = (String) GameOptions.getInstance().getOption("egret_open_api_version");
        String apiUrl = API_DOMAIN + "game/";
        Log.d("open_version", "" + nestVersion);
        if (nestVersion != null && nestVersion.equals("3")) {
            apiUrl = "https://api.egret-labs.org/v3/player/";
        }
        if (nestVersion != null && nestVersion.equals("5")) {
            apiUrl = "https://api.egret-labs.org/v2/game/";
        }
        if (nestVersion != null && nestVersion.equals("6")) {
            apiUrl = "https://api.egret-labs.org/v3/player/";
        }

        apiUrl += getEgretSpId() + "/";
        apiUrl += getEgretAppId();
        // the query part carries login tokens and the sign, so only this part is logged
        final String loginBaseUrl = apiUrl;

        // Every key of the login result becomes a query parameter with a URL-encoded value, in the
        // order the JSONObject iterates them. Because "result" was read above, there is at least
        // one key, so the later parameters starting with "&" always follow a "?".
        Iterator it = jsonObject.keys();
        Boolean isFirst = true;
        while (it.hasNext()) {
            if (isFirst) {
                apiUrl += "?";
                isFirst = false;
            } else {
                apiUrl += "&";
            }
            String key = it.next().toString();
            String value = null;
            try {
                value = jsonObject.getString(key);
                apiUrl += key + "=" + Nest.toURLEncoded(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        //设备信息加密
        {
            // Collects device identifiers, build details and screen info. A put failure is only
            // logged, so the fields after it are missing from the encrypted text.
            JSONObject userInfo = new JSONObject();
            String jsonImei = EgretNativeUI.getImeiInfo();
            String jsonImsi = EgretNativeUI.getImsiInfo();
            String jsonAndroidId = EgretNativeUI.getAndroidId();
            String jsonMacInfo = EgretNativeUI.getMacInfo();
            String jsonDisplayInfo = EgretNativeUI.getDisplayMetricsInfo();


            try {
                userInfo.put(JSON_USER_INFO_IMEI, jsonImei);
                userInfo.put(JSON_USER_INFO_IMSI, jsonImsi);
                userInfo.put(JSON_USER_INFO_ANDROID_ID, jsonAndroidId);
                userInfo.put(JSON_USER_INFO_MAC_WLAN, jsonMacInfo);
                userInfo.put(JSON_USER_INFO_BRAND, Build.BRAND);
                userInfo.put(JSON_USER_INFO_MODEL, Build.MODEL);
                userInfo.put(JSON_USER_INFO_ANDROID, Build.VERSION.RELEASE);
                userInfo.put(JSON_USER_INFO_SCREEN, jsonDisplayInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String userInfoStr = userInfo.toString();

            String encryptStr = encrypt(userInfoStr);

            // encrypt already returns URL-safe Base64, so the value needs no further encoding.
            apiUrl += "&eguInfo=" + encryptStr;
        }


        apiUrl += "&runtime=1";

        try {
            // For spLogin "1" the sign is the MD5 of "appId=<spid>userId=<userId><appKey>". For
            // example, spid 10675, userId "u1" and appKey "k" hash "appId=10675userId=u1k". A
            // missing userId or appKey is only logged, and the previous value is used.
            if(jsonObject.has("spLogin") && jsonObject.getString("spLogin").equals("1")){
                if(jsonObject.has("userId")){
                    userId = jsonObject.getString("userId");
                }else {
                    Log.e(TAG, "login param userId not found");
                }
                if(jsonObject.has("appKey")){
                    appKey = jsonObject.getString("appKey");
                }else {
                    Log.e(TAG, "login param appKey not found");
                }
                sign = Md5Util.md5("appId="+getEgretSpId()+"userId="+userId+appKey);
                apiUrl += "&sign="+sign;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String egretFinalAPI = apiUrl;
        // Only the path part is logged, since the query holds tokens and the sign.
        EgretContext.info(TAG, "egret login url:" + loginBaseUrl);
        TaskExecutor executor = (TaskExecutor) EgretContext.get("executor");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                NestHttpClient net = new NestHttpClient();
                String response = net.getRequest(egretFinalAPI);
                JSONObject data = null;
                try {
                    // On success the server's "id" becomes egretUserId before updateFriendsList
                    // runs and the data is sent. On any JSON failure a 2001 status answer goes
                    // straight to the runtime instead of through invokeCallback.
                    data = new JSONObject(response).getJSONObject("data");
                    egretUserId = data.getString("id");
                    updateFriendsList();
                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONObject answer = new JSONObject();

                    try {
                        answer.put("status", "2001");//设定为失败的状态
                        answer.put("result", "2001");
                        answer.put("errorMessage", "服务器异常:2001");
                        proxy.sendToRuntime(answer);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    return;
                }
                proxy.sendToRuntime(data);
            }
        });
    }

    /**
     * Hook called on the executor thread after each successful login, once egretUserId has been
     * set.
     */
    protected void updateFriendsList() {

    }

    /**
     * Pay results are forwarded to the runtime unchanged.
     */
    public void afterPay(final NestProxy proxy, final JSONObject jsonObject) {
        proxy.sendToRuntime(jsonObject);
    }

    //微博分享
    public void share(final NestProxy proxy) {
        // An unset egret.runtime.nest option reads as "null", which is not version 2.
        String nestVersion = String.valueOf(GameOptions.getInstance().getOption("egret.runtime.nest"));
        // One answer object is shared by every completion path, so shareDone and shareError both
        // fill the same object.
        final JSONObject answer = new JSONObject();
        // Posting happens only for the SP_ID_WEIBO spid with nest option "2". Otherwise the
        // request passes through when the network is up and fails at once when it is not.
        if(getEgretSpId().equals(SP_ID_WEIBO) && nestVersion.equals(NEST_VERSION_TWO)){
            {
                JSONObject shareJsonObject = proxy.key_params;
                if(shareJsonObject == null){
                    shareError(proxy,answer);
                    return;
                }

                // The posted text is the description, or "" when it is absent, followed by
                // gameUrl.
                final String description = Nest.getStringFromJSON(shareJsonObject, "description", "");
                final String shareText = description+gameUrl;
                // The form entity is built on the calling thread, where its encoding can throw;
                // only the send runs on the executor.
                final HttpPost post = new HttpPost("https://api.weibo.com/2/statuses/update.json");

                try {
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    nvps.add(new BasicNameValuePair("access_token", accessToken));
                    nvps.add(new BasicNameValuePair("status", shareText));
                    post.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));

                    TaskExecutor executor = (TaskExecutor) EgretContext.get("executor");
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            DefaultHttpClient  defaultHttpClient = null;
                            EgretNativeUI.showLoadingBar("请求分享参数", "请稍候。。。");
                            HttpResponse response = null;
                            try {
                                defaultHttpClient = new DefaultHttpClient();
                                response = defaultHttpClient.execute(post);
                                // Only an HTTP 200 whose JSON body has no "error" key counts as
                                // done. A non-200 status, a protocol or IO error, or a non-JSON
                                // body all go to shareError.
                                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                    String result = EntityUtils.toString(response.getEntity());
                                    JSONObject jsonObject = new JSONObject(result);
                                    if(jsonObject.has("error")){
                                        shareError(proxy, answer);
                                    }else{
                                        shareDone(proxy, answer);
                                    }
                                } else {
                                    shareError(proxy, answer);
                                }
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                                shareError(proxy, answer);
                            } catch (IOException e) {
                                e.printStackTrace();
                                shareError(proxy, answer);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                shareError(proxy, answer);
                            } finally {
                                // Releases the connection, including an unread non-200 answer.
                                if (defaultHttpClient != null) {
                                    defaultHttpClient.getConnectionManager().shutdown();
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    shareError(proxy,answer);
                }

            }
        }else {
            // getNetStatus decides between passing the request on and failing it without a network
            // call.
            if(EgretNativeUI.getNetStatus()){
                proxy.onHookComplete(proxy.key_params);
            }else{
                shareError(proxy,answer);
            }
        }

    }

    /**
     * Shares the same answer object with shareError and calls invokeCallback, which sends to the
     * runtime because the action is not login or pay.
     */
    final void shareDone(NestProxy proxy, JSONObject answer){
        try {
            EgretNativeUI.dismissLoadingBar();
            answer.put("result", STATUS_SUCCESS);
            proxy.invokeCallback(answer);
            EgretNativeUI.showErrorTips("分享完成");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors shareDone with STATUS_ERROR. It dismisses the loading bar on every call, including
     * the null-parameter and offline paths that never showed one.
     */
    final void shareError(NestProxy proxy, JSONObject answer){
        try {
            EgretNativeUI.dismissLoadingBar();
            answer.put("result", STATUS_ERROR);
            proxy.invokeCallback(answer);
            EgretNativeUI.showErrorTips("分享失败");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
