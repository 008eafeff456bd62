/*
 * Tests the nest bridge: a script message on the "nest" name goes to NestDelegate, which calls the
 * launcher method named by the action with a NestAction proxy, and the launcher answers through
 * EgretReflectUtils.invokeNestProxyCallback, which reaches the engine as nativeCall(nest, ...).
 * Login and pay also talk to a LocalHttp server that start sets as the delegate's API_DOMAIN;
 * stopServer puts the domain back and closes the server after each test. Launcher answers and
 * records live in static fields because the runtime, not the test, creates the activity.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import enginestub.EngineRecord;
import org.egret.external.bridge.ExternalInterface;
import org.egret.runtime.nest.EgretReflectUtils;
import org.egret.runtime.nest.NestAction;
import org.egret.runtime.nest.NestDelegate;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Nest calls from the script, through the delegate's hooks, to the launcher and back. */
public class NestTest extends RuntimeTestBase {

    /** A launcher implementing login, pay and a hook-less action; it answers what a test sets. */
    public static class NestLauncher extends Activity {
        /**
         * Set by each test before a login reaches the launcher.
         */
        static String loginAnswer;
        /**
         * Shared by every launcher instance and cleared in start.
         */
        static final List<String> got = new ArrayList<>();

        /**
         * Records the params the delegate passed, then answers with the JSON the test set.
         */
        public void login(Object proxy) throws Exception {
            got.add("login " + ((NestAction) proxy).key_params);
            EgretReflectUtils.invokeNestProxyCallback(proxy, new JSONObject(loginAnswer));
        }

        /**
         * Shares login's record and answer.
         */
        public void checkLogin(Object proxy) throws Exception {
            login(proxy);
        }

        public void pay(Object proxy) throws Exception {
            JSONObject order = ((NestAction) proxy).key_params;
            got.add("pay " + order);
            // Echoes the orderId that the delegate put into the params after placing the order.
            EgretReflectUtils.invokeNestProxyCallback(proxy, new JSONObject().put("result", "0").put("orderId", order.getString("orderId")));
        }

        /**
         * Records nothing; it answers an action for which the delegate has no hook of its own.
         */
        public void openFeedback(Object proxy) throws Exception {
            EgretReflectUtils.invokeNestProxyCallback(proxy, new JSONObject().put("opened", "1"));
        }
    }

    @Override
    protected Class<? extends Activity> launcherClass() {
        return NestLauncher.class;
    }

    private LocalHttp http;
    /**
     * Taken when the test object is built, so stopServer can restore the shared static field.
     */
    private final String apiDomain = NestDelegate.temp_instance.API_DOMAIN;

    private void start(LocalHttp server) {
        http = server;
        NestLauncher.got.clear();
        // The shared delegate instance now sends its requests to the local server; the URL ends in
        // "/".
        NestDelegate.temp_instance.API_DOMAIN = server.url("/");
        // spid 9166 and gameId game1 make up the login path /game/9166/game1.
        startEngine("egret.runtime.spid", "9166", "egret.runtime.nest", "2");
    }

    @After
    public void stopServer() {
        NestDelegate.temp_instance.API_DOMAIN = apiDomain;
        if (http != null) {
            http.close();
        }
    }

    /**
     * Clearing first makes engineGot return this call's answer, not an earlier one.
     */
    private static String scriptGets(String call) {
        EngineRecord.clear();
        ExternalInterface.callBack("nest", call);
        return engineGot("nativeCall(nest");
    }

    @Test
    public void loginIsExchangedForTheUserWithTheServer() throws Exception {
        start(new LocalHttp().answer("/game/9166/game1", 200, "{\"data\":{\"id\":\"u7\"}}"));
        NestLauncher.loginAnswer = "{\"result\":\"0\",\"token\":\"t 1\"}";
        // A launcher result of 0 is exchanged with the server, and only the server's data object
        // reaches the script.
        assertEquals("nativeCall(nest, {\"id\":\"u7\"})", scriptGets("{\"module\":\"user\",\"action\":\"login\",\"param\":{\"a\":\"1\"}}"));
        assertEquals("[login {\"a\":\"1\"}]", NestLauncher.got.toString());
        String request = http.requests.get(0);
        // The query carries the launcher's fields form-encoded, so "t 1" becomes t+1, then eguInfo
        // and runtime=1.
        assertTrue(request, request.startsWith("GET /game/9166/game1?result=0&token=t+1&eguInfo=") && request.contains("&runtime=1"));
    }

    @Test
    public void loginFailuresGoToTheScript() throws Exception {
        start(new LocalHttp().answer("/game/9166/game1", 200, "oops").answer("/app/getInfo", 200, "not encrypted"));
        NestLauncher.loginAnswer = "{\"result\":\"-2\"}";
        // A non-zero launcher result goes back unchanged and no request is made.
        assertEquals("nativeCall(nest, {\"result\":\"-2\"})", scriptGets("{\"module\":\"user\",\"action\":\"login\"}"));
        assertTrue(http.requests.isEmpty());

        NestLauncher.loginAnswer = "{\"result\":\"0\"}";
        // The server's non-JSON body "oops" is expected to turn into status and result 2001 with
        // an error message.
        assertEquals("nativeCall(nest, {\"status\":\"2001\",\"result\":\"2001\",\"errorMessage\":\"服务器异常:2001\"})",
                scriptGets("{\"module\":\"user\",\"action\":\"login\"}"));
        assertEquals("nativeCall(nest, {\"result\":\"-1\"})", scriptGets("{\"module\":\"user\",\"action\":\"checkLogin\"}"));
        // Across the three script calls, the launcher is expected to run twice.
        assertEquals(1, NestLauncher.got.size() - 1);
    }

    @Test
    public void payPlacesTheOrderThenRunsTheLaunchersPay() throws Exception {
        start(new LocalHttp().answer("/user/placeOrder", 200, "{\"data\":{\"orderId\":\"o1\"}}"));
        // The order is placed with the server first, and its orderId is what the launcher's pay
        // receives.
        assertEquals("nativeCall(nest, {\"result\":\"0\",\"orderId\":\"o1\"})",
                scriptGets("{\"module\":\"iap\",\"action\":\"pay\",\"param\":{\"goodsId\":\"g 1\",\"ext\":\"a&b=c\"}}"));
        assertEquals("[pay {\"orderId\":\"o1\"}]", NestLauncher.got.toString());
        // "g 1" is sent as g+1 and "a&b=c" as a%26b%3Dc, goodsNumber and serverId are 1, and the
        // trailing space is the record's empty body.
        assertTrue(http.requests.get(0), http.requests.get(0).matches("GET /user/placeOrder\\?id=\\w+&appId=game1&goodsId=g\\+1&goodsNumber=1&serverId=1&time=\\d+&ext=a%26b%3Dc&runtime=1 "));
    }

    @Test
    public void defaultsAndHooklessActionsAnswerTheScript() throws Exception {
        start(new LocalHttp());
        // isSupport is answered by the runtime itself with status 0 and an empty loginType.
        assertEquals("nativeCall(nest, {\"status\":\"0\",\"loginType\":[]})", scriptGets("{\"module\":\"user\",\"action\":\"isSupport\"}"));
        assertEquals("nativeCall(nest, {\"opened\":\"1\"})", scriptGets("{\"module\":\"app\",\"action\":\"openFeedback\"}"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, share is expected to answer result -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("nativeCall(nest, {\"result\":\"-1\"})", scriptGets("{\"module\":\"share\",\"action\":\"share\",\"param\":{}}"));
    }
}
