/*
 * Tests the script bridge both ways, the built-in plugins for battery, network, keep-screen-on and
 * web view, plugin setup from the pluginconfiguration option, and PluginHelper's info passing.
 * Each test starts the runtime, triggers a feature through ExternalInterface.callBack, Android
 * broadcasts or engine calls, then reads the engine stub's record, the window flags or the view
 * tree.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import enginestub.EngineRecord;
import org.egret.egretframeworknative.EgretPluginDelegate;
import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.egretjni.PluginHelper;
import org.egret.external.bridge.ExternalInterface;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The script bridge, the built-in plugins and plugin jars. */
public class PluginsTest extends RuntimeTestBase {

    /**
     * Names its handler callback in lower case; UpperCaseCallback uses callBack, and the test
     * expects both to be dispatched.
     */
    public static class ScriptCallback {
        public final List<String> got = new ArrayList<>();

        public void callback(String message) {
            got.add(message);
        }
    }

    public static class UpperCaseCallback {
        public final List<String> got = new ArrayList<>();

        public void callBack(String message) {
            got.add(message);
        }
    }

    @Test
    public void bridgeCarriesMessagesBothWays() {
        startEngine();
        // A Java call to the script reaches the engine as nativeCall(name, message).
        engine.callEgretInterface("game.hello", "from java");
        assertEquals("nativeCall(game.hello, from java)", engineGot("nativeCall"));

        ScriptCallback lower = new ScriptCallback();
        UpperCaseCallback upper = new UpperCaseCallback();
        engine.setRuntimeInterface("game.lower", lower);
        engine.setRuntimeInterface("game.upper", upper);
        ExternalInterface.callBack("game.lower", "one");
        ExternalInterface.callBack("game.upper", "two");
        // No handler is registered under this name; only the two lists are checked.
        ExternalInterface.callBack("game.unknown", "three");
        idle();
        assertEquals("[one]", lower.got.toString());
        assertEquals("[two]", upper.got.toString());
    }

    @Test
    public void deviceInfoSendsBatteryAndItsChanges() {
        // Sent before start so the sticky state, level 45 of scale 100 and charging, is there when
        // the plugin answers: "45" and "true".
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        startEngine();
        ExternalInterface.callBack("egret.deviceInfo", "{\"action\":\"getCurrentBatteryInfo\"}");
        assertEquals("nativeCall(egret.deviceInfo, {\"action\":\"getCurrentBatteryInfo\",\"deviceCharging\":\"true\",\"deviceLevel\":\"45\"})",
                engineGot("nativeCall"));
        // Clearing makes engineGot find the change event rather than the earlier answer.
        EngineRecord.clear();
        ExternalInterface.callBack("egret.deviceInfo", "{\"action\":\"listenDeviceInfoChanged\",\"data\":{}}");
        idle();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 9).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // After the new sticky state, level 9 and discharging, the low-battery broadcast is
        // expected to bring a listen answer with "false" and "9".
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals("nativeCall(egret.deviceInfo, {\"action\":\"listenDeviceInfoChanged\",\"deviceCharging\":\"false\",\"deviceLevel\":\"9\"})",
                engineGot("nativeCall"));
    }

    /**
     * A shadow NetworkInfo of the given type whose detailed and simple states are both CONNECTED
     * or both DISCONNECTED.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkInfoSendsTypeAndItsChanges() {
        startEngine();
        ExternalInterface.callBack("egret.networkInfo", "{\"action\":\"getNetworkInfo\"}");
        // The test expects "unknown" before the permission below is granted.
        assertEquals("nativeCall(egret.networkInfo, {\"action\":\"getNetworkInfo\",\"data\":\"unknown\"})", engineGot("nativeCall"));

        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Marks ACCESS_NETWORK_STATE as requested and granted.
        info.requestedPermissions = new String[]{"android.permission.ACCESS_NETWORK_STATE"};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile and wifi both disconnected, the change answer is "none".
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        EngineRecord.clear();
        ExternalInterface.callBack("egret.networkInfo", "{\"action\":\"listenNetworkInfoChanged\"}");
        idle();
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("nativeCall(egret.networkInfo, {\"action\":\"listenNetworkInfoChanged\",\"data\":\"none\"})", engineGot("nativeCall"));

        // Once wifi is connected, the same broadcast answers "wifi".
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        EngineRecord.clear();
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("nativeCall(egret.networkInfo, {\"action\":\"listenNetworkInfoChanged\",\"data\":\"wifi\"})", engineGot("nativeCall"));
    }

    @Test
    public void screenStaysOnWhileResumed() {
        startEngine();
        // Resume is expected to set FLAG_KEEP_SCREEN_ON on the window and pause to clear it.
        engine.game_engine_onResume();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        engine.game_engine_onPause();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void webViewOpensAndClosesOverTheGame() {
        startEngine();
        ExternalInterface.callBack("egret.webView",
                "{\"action\":\"open\",\"data\":{\"url\":\"http://localhost/page.html\",\"x\":10,\"y\":20,\"width\":300,\"height\":200}}");
        idle();
        ViewGroup layout = (ViewGroup) GL2JNIView.instance.getParent();
        // The web view is expected as the last child of the GL view's parent.
        WebView webView = (WebView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals("http://localhost/page.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(300, webView.getLayoutParams().width);
        int children = layout.getChildCount();
        // A second open without a URL is expected to add no view and leave the first one last.
        ExternalInterface.callBack("egret.webView", "{\"action\":\"open\",\"data\":{\"x\":10}}");
        idle();
        assertEquals(children, layout.getChildCount());
        assertEquals(children - 1, layout.indexOfChild(webView));
        // Close is expected to take the web view out of the layout.
        ExternalInterface.callBack("egret.webView", "{\"action\":\"close\"}");
        idle();
        assertEquals(-1, layout.indexOfChild(webView));
    }

    /**
     * Has the init(Context, FrameLayout) method; SecondPlugin only inherits it.
     */
    public static class FirstPlugin {
        public void init(Context context, FrameLayout layout) {
        }
    }

    public static class SecondPlugin extends FirstPlugin {
    }

    @Test
    public void pluginConfigurationHandsLibrariesToEngine() throws Exception {
        // libs holds libp1.so and jars for p1, first and second; p2 and p3 have no files.
        File libs = new File(activity.getFilesDir(), "libs");
        libs.mkdirs();
        new File(libs, "libp1.so").createNewFile();
        new File(libs, "p1.jar").createNewFile();
        new File(libs, "first.jar").createNewFile();
        new File(libs, "second.jar").createNewFile();
        startEngine("egret.runtime.pluginconfiguration", "{\"plugins\":[{\"name\":\"p1\",\"packagelist\":\"a\",\"class\":\"a.P1\"},"
                + "{\"name\":\"p2\",\"packagelist\":\"b\"},{\"name\":\"p3\"},"
                + "{\"name\":\"first\",\"packagelist\":\"c\",\"class\":\"" + FirstPlugin.class.getName() + "\"},"
                + "{\"name\":\"second\",\"packagelist\":\"d\",\"class\":\"" + SecondPlugin.class.getName() + "\"}]}");
        // Only libp1.so is expected in setLibs.
        assertEquals("setLibs([" + new File(libs, "libp1.so").getAbsolutePath() + "])", EngineRecord.await("setLibs", 0));
        // Plugin objects are made on surface start; p1 names class a.P1, which the test does not
        // provide, and is expected as null.
        surfaceCreated();
        assertNull(EgretPluginDelegate.getPluginObjbyName("p1"));
        assertEquals(FirstPlugin.class, EgretPluginDelegate.getPluginObjbyName("first").getClass());
        assertEquals(SecondPlugin.class, EgretPluginDelegate.getPluginObjbyName("second").getClass());
    }

    @Test
    public void pluginInfoGoesBothWays() {
        startEngine();
        PluginHelper.postInfoToJS("{\"plugin\":1}");
        EngineRecord.await("nativeRecivePluginInfo({\"plugin\":1})", 5000);
        List<String> got = new ArrayList<>();
        // The listener should hear only what arrives while it is registered.
        PluginHelper.PluginListener listener = got::add;
        PluginHelper.addPluginLlistener(listener);
        PluginHelper.reciveInfoFromJS("to java");
        PluginHelper.removePluginLlistener(listener);
        PluginHelper.reciveInfoFromJS("unheard");
        assertEquals("[to java]", got.toString());
    }
}
