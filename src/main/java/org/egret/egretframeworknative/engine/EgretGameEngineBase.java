/*
 * Fronts the native game runtime for a host app. game_engine_init loads the native libraries once,
 * by the system loader, a configured path or a list read from egret.json. It then registers this
 * object for runtime crash, exit and reload events and initializes the EgretRuntime, whose view
 * the SplashController is attached to. Host listeners are plain objects whose callbacks are
 * checked and invoked by name through ReflectUtil, using the names in GameEngineMethod. Settings
 * flow through the GameOptions singleton and static fields of GameLoader and EgretContext, and
 * JavaScript bridge traffic is posted on the current framelayout.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.egret.external.bridge.ExternalInterface;
import org.egret.android.gameloader.GameLoader;
import org.egret.android.gameloader.SplashController;
import org.egret.android.util.FileUtil;
import org.egret.android.util.ReflectUtil;
import org.egret.egretframeworknative.EgretRuntime;
import org.egret.egretframeworknative.EgretRuntimeCollecter;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.egretjni.BitmapTool;
import org.egret.runtime.nest.Nest;
import org.egret.runtime.net.RequestSession;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registered with EgretRuntimeCollecter inside game_engine_init, so the crash, exit and reload
 * callbacks below can only arrive after that call.
 */
public class EgretGameEngineBase implements EgretRuntimeCollecter.EgretRuntimeListener {


    /**
     * Names of the callback methods that are looked up by reflection on the listeners.
     */
    public class GameEngineMethod {
        public static final String ON_JS_ERROR = "onJsError";
        public static final String ON_GAME_CRASH = "onGameCrash";
        public static final String ON_ENGINE_EXIT = "onEngineExit";
        public static final String ON_RUNTIME_ERROR = "onRuntimeError";

        /**
         * game_engine_set_loading_view requires a loading view to declare all three of these; the
         * progress method must take a single float.
         */
        public static final String ON_GAME_ZIP_UPDATE_ERROR = "onGameZipUpdateError";
        public static final String ON_GAME_ZIP_UPDATE_SUCCESS = "onGameZipUpdateSuccess";
        public static final String ON_GAME_ZIP_UPDATE_PROGRESS = "onGameZipUpdateProgress";

        /** @see BitmapTool#uploadAllTextures(Object) */
        public static final String ON_UPLOAD_TEXTURE_COMPLETE = "onUploadTextureComplete";
        /**
         * Looked up with the parameters (String, boolean, int, int), as hasUploadTextureProgress
         * checks.
         */
        public static final String ON_UPLOAD_TEXTURE_PROGRESS = "onUploadTextureProgress";
        public static final String ON_UPLOAD_TEXTURE_START = "onUploadTextureStart";
    }

    /**
     * Replaced by each game_engine_get_view call and cleared on runtime exit, stop and finalize;
     * while null, callEgretInterface and registered bridge callbacks do nothing.
     */
    FrameLayout framelayout;//the engine view ,绘图显示层

    private static final String EGRET_JSON = "egret.json";
    /**
     * Set only when the object declares onEngineExit, and cleared on the UI thread right after
     * that method has been invoked.
     */
    Object engineListener;//used for like onEngineExit method

    /**
     * Static so the static onJsError can reach it; one listener is therefore shared by every
     * instance, and it is cleared after a crash is reported.
     */
    private static Object errorListener;//used for native error handle
    static final String TAG = EgretGameEngineBase.class.getName();

    private EgretRuntime egretRuntime = new EgretRuntime();


    /**
     * Options are initialized before anything else reads them; soLoaded is an instance field, so
     * the load-once guard applies per instance.
     */
    public EgretGameEngineBase() {
        GameOptions.getInstance().init();
        soLoaded = false;
        splashController = new SplashController();
    }

    private boolean hasOnLoadingViewError(View obj) {
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_GAME_ZIP_UPDATE_ERROR, null);
    }

    private boolean hasOnLoadingViewSuccess(View obj) {
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_GAME_ZIP_UPDATE_SUCCESS, null);
    }
    private boolean hasOnLoadingViewProgress(View obj) {
        // Only a progress method taking one float parameter satisfies this check.
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_GAME_ZIP_UPDATE_PROGRESS, new Class[]{float.class});
    }

    private boolean hasOnJsError(Object obj) {
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_JS_ERROR, new Class[]{String.class, int.class, String.class});
    }

    private boolean hasOnGameCrash(final Object obj) {
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_GAME_CRASH, new Class[]{String.class});
    }

    private boolean hasOnRuntimeError(Object obj) {
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_RUNTIME_ERROR, new Class[]{String.class, int.class, String.class});
    }

    private boolean hasUploadTextureStart(Object obj) {
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_UPLOAD_TEXTURE_START, null);
    }

    private boolean hasUploadTextureComplete(Object obj) {
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_UPLOAD_TEXTURE_COMPLETE, null);
    }

    private boolean hasUploadTextureProgress(Object obj) {
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_UPLOAD_TEXTURE_PROGRESS, new Class[]{String.class, boolean.class, int.class, int.class});
    }

    private boolean hasOnEngineExit(Object obj) {
        return ReflectUtil.hasMethod(obj, GameEngineMethod.ON_ENGINE_EXIT, null);
    }

    /**
     * Logs in the form "file: line:msg", e.g. ("main.js", 12, "boom") logs "main.js: 12:boom",
     * then forwards the three values unchanged to the error listener.
     */
    public static void onJsError(String fileName, int lineNumber, String msg) {
        EgretContext.error(TAG, fileName + ": " + lineNumber + ":" + msg);
        Class[] paramTypes = new Class[]{String.class, int.class, String.class};
        Object[] values = new Object[]{fileName, lineNumber, msg};
        ReflectUtil.invoke(errorListener, GameEngineMethod.ON_JS_ERROR, paramTypes, values);
    }

    /**
     * Called only from the UI-thread runnable posted by onEgretRuntimeExit.
     */
    final void onRuntimeExit() {
        ReflectUtil.invoke(engineListener, GameEngineMethod.ON_ENGINE_EXIT, null, null);
    }


    /**
     * Starts the upload only when the listener declares all three upload callbacks; otherwise it
     * logs the required signatures and returns false, and a null object returns false without
     * logging.
     */
    public boolean game_engine_uploadAllTextures(Object object) {
        if (object != null) {
            if (hasUploadTextureStart(object) && hasUploadTextureProgress(object) && hasUploadTextureComplete(object)) {
                BitmapTool.uploadAllTextures(object);
                return true;
            } else {
                EgretContext.error("EgretGameEngineBase", "the listener must be have method: public void onUploadTextureStart();\n" +
                        "public void onUploadTextureProgress(final String imgFile, final isSuccess,int currentNum,int totalNum);\n" +
                        "public void onUploadTextureComplete();");
                return false;
            }

        }
        return false;
    }


    private boolean soLoaded;

    private SplashController splashController;


    public void game_engine_init(Context context) {

        // Debug logging is switched on here and switched off again in game_engine_onStop.
        EgretContext.debugEnabled = true;

        EgretNativeUI.init(context);

        GameOptions options = GameOptions.getInstance();
        EgretContext.info(TAG, "game_engine_init");
        for (Map.Entry item : (Set<Map.Entry>) options.getOptions().entrySet()) {
            EgretContext.debug(TAG, item.getKey() + ": " + item.getValue());
        }

        String libraryLoaderTypeOption = options.getStringOption("egret.runtime.libraryLoaderType");
        // A missing option means type 0; a non-numeric value makes Integer.parseInt throw before
        // anything is loaded.
        int libraryLoaderType = libraryLoaderTypeOption != null ? Integer.parseInt(libraryLoaderTypeOption) : 0;
        if (!soLoaded) {
            // The flag is set before loading, so a failed type-2 load is not retried by a later
            // init on this instance, and that failed call returns early without registering the
            // listener or initializing the runtime.
            soLoaded = true;
            switch (libraryLoaderType) {
                // Type 1 loads nothing here; any other value except 2 loads the "egret" library
                // through the system path.
                case 1:
                    break;
                case 2:
                    String libraryRoot = options.getStringOption("egret.runtime.libraryRoot");
                    // libraryRoot takes precedence, with egretRoot as the fallback directory.
                    boolean loadSuccess = loadSo(libraryRoot != null ? libraryRoot : options.getStringOption("egret.runtime.egretRoot"));
                    if (!loadSuccess) {
                        EgretContext.error(TAG, "fails to load egret libraries");
                        return;
                    }
                    break;
                default:
                    System.loadLibrary("egret");
                    break;
            }
        }

        // The listener is registered before the runtime is initialized, so events raised during
        // init reach this object.
        EgretRuntimeCollecter.setEgretRuntimeListener(this, context);

        enableEgretRuntimeInterface();
        this.egretRuntime.init(context, this);
    }

    private boolean loadSo(String path) {
        // An explicit sopath option wins; the egret.json list is read only when that option is
        // absent or empty.
        return loadSoByLocal() || loadSoByFile(path);
    }

    private boolean loadSoByLocal() {
        String libraryPath = "";
        try {
            // A non-String option value throws ClassCastException, which is caught and leaves the
            // empty path, so loading falls through to loadSoByFile.
            libraryPath = (String) game_engine_get_option("egret.runtime.sopath");
        } catch (Exception ex) {
            EgretContext.debug(TAG, "none egret.runtime.sopath");
        }
        boolean isSuccess = false;
        // The literal string "null" counts as no path, like null and empty.
        if (libraryPath != null && !libraryPath.isEmpty() && !"null".equals(libraryPath)) {
            EgretContext.debug(TAG, "load from " + libraryPath);
            // An error thrown by System.load is not caught here and propagates out of
            // game_engine_init.
            System.load(libraryPath);
            isSuccess = true;
        }
        return isSuccess;
    }

    private boolean loadSoByFile(String path) {
        EgretContext.debug(TAG, "try to load so from " + path);
        ArrayList<String> soList = readSoConfigFile(path);
        boolean isSuccess = false;
        if (soList == null || soList.isEmpty()) {
            EgretContext.error(TAG, "soList isEmpty ");
            return isSuccess;
        }

        // Libraries load in the order listed, each resolved relative to path; the first missing
        // file ends the method with false, leaving earlier libraries already loaded.
        for (String filePath : soList) {
            File temp = new File(path, filePath);
            if (!temp.exists()) {
                EgretContext.error(TAG, "unable to find " + temp.getAbsolutePath());
                return isSuccess;
            }
            EgretContext.debug(TAG, "try to load library: " + temp.getAbsolutePath());
            System.load(temp.getAbsolutePath());
        }
        isSuccess = true;
        return isSuccess;
    }

    /**
     * 读取so文件列表
     */
    private ArrayList<String> readSoConfigFile(String path) {
        // The file is expected to look like {"runtime":{"library":[{"name":"..."}]}}.
        File egretJsonFile = new File(path, EGRET_JSON);
        String temp = FileUtil.readFile(egretJsonFile);
        ArrayList<String> soList = null;
        if (temp != null && !temp.isEmpty()) {
            try {
                soList = new ArrayList<>();

                JSONTokener jsonParser = new JSONTokener(temp);
                JSONObject egretJson = new JSONObject(jsonParser);
                JSONObject runtime = egretJson.getJSONObject("runtime");
                JSONArray library = runtime.getJSONArray("library");

                for (int i = 0; i < library.length(); i++) {
                    JSONObject item = (JSONObject) library.get(i);
                    String name = item.getString("name");
                    // Zipped names are mapped to the extracted library name, e.g.
                    // "libegret.so.zip" becomes "libegret.so"; names ending in neither suffix are
                    // skipped.
                    if (name.endsWith(".so.zip")) soList.add(name.substring(0, name.length() - ".zip".length()));
                    else if (name.endsWith(".so")) soList.add(name);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any parse failure, such as a missing key or a non-object entry, discards the
                // partial list, so the caller sees null rather than a shortened list.
                soList = null;
            }
        } else {
            EgretContext.error(TAG, "unable to find " + egretJsonFile.getAbsolutePath());
        }
        return soList;
    }


    /**
     * 重新运行runtime
     */
    public void reloadGame() {
        if (this.egretRuntime != null) this.egretRuntime.reload();
    }

    /**
     * 运行时错误 监听
     */
    public void setErrorListener(Object errorListener) {
        if (errorListener != null) {
            // A null argument is ignored so the current listener stays; the assignment writes the
            // static field, replacing the listener for every instance.
            this.errorListener = errorListener;
        }
    }

    @Override
    public void onEgretRuntimeCrash(Context context, String error) {
        EgretContext.error(TAG, "[" + error + "]");
        // The crash is delivered before the listener is cleared, so it is the last event that
        // listener receives.
        onGameCrash(error);
        this.errorListener = null;
    }

    @Override
    public void onEgretRuntimeExit(Context context) {
        EgretContext.info("EgretGameEngine", "onEgretRuntimeExit ");
        // The exit callback runs on the UI thread, and engineListener is cleared only after it has
        // been invoked there.
        EgretNativeUI.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onRuntimeExit();
                EgretGameEngineBase.this.engineListener = null;
                System.gc();
            }
        });

        // Cleared immediately on the calling thread, so bridge calls stop before the posted exit
        // callback runs.
        framelayout = null;
    }

    public void onGameCrash(String errorMsg) {
        Class[] paramTypes = new Class[]{String.class};
        Object[] values = new Object[]{errorMsg};
        ReflectUtil.invoke(errorListener, GameEngineMethod.ON_GAME_CRASH, paramTypes, values);
    }

    /**
     * 运行时错误
     */
    public void onRuntimeError(String fileName, int lineNumber, String msg) {
        Class[] paramTypes = new Class[]{String.class, int.class, String.class};
        Object[] values = new Object[]{fileName, lineNumber, msg};
        ReflectUtil.invoke(errorListener, GameEngineMethod.ON_RUNTIME_ERROR, paramTypes, values);
    }

    @Override
    public void finalize() throws Throwable {
        EgretContext.info("EgretGameEngine", "EgretGameEngineBase finalize");
        if (framelayout != null) {
            framelayout.removeAllViews();
            framelayout = null;
        }
        super.finalize();
    }

    public Object getComponent(String zoneName) {
        // The zone name is ignored; every call returns the Nest singleton.
        return Nest.getInstance();
    }

    /**
     * 设置错误监听器
     *
     * @param errorListener 错误监听器
     */
    public void game_engine_set_error_listener(Object errorListener) {
        // All three error callbacks must be declared; otherwise the object is ignored without a
        // log and any previous listener stays in place.
        if (hasOnJsError(errorListener) && hasOnGameCrash(errorListener) && hasOnRuntimeError(errorListener)) {
            setErrorListener(errorListener);
        }
    }

    /**
     * 设置引擎监听
     */
    public void game_engine_set_engine_listener(Object engineListener) {
        // An object without onEngineExit is ignored and the previous engine listener is kept.
        if (hasOnEngineExit(engineListener)) {
            this.engineListener = engineListener;
        }
    }

    public void game_engine_set_loader_timeout(int timeOut) {
        RequestSession requestContext = (RequestSession) EgretContext.get("net_context");
        // The timeout is stored in the "net_context" object, so that object must be registered
        // first.
        requestContext.loaderTimeout = timeOut;
    }


    /**
     * 请求超时时间
     */
    public void game_engine_set_httpRequest_timeout(int timeout) {
        // Only values from 1 to 30 inclusive are stored; anything else leaves the current
        // GameLoader timeout unchanged.
        if (timeout > 0 && timeout <= 30) {
            GameLoader.httpRequestTimeout = timeout;
        }
    }

    /**
     * 失败重试次数
     */
    public void game_engine_set_httpRequest_retry_times(int retryTimes) {
        // Only 0 to 10 retries are accepted; other values are ignored.
        if (retryTimes >= 0 && retryTimes <= 10) {
            GameLoader.httpRequestRetryTimes = retryTimes;
        }
    }


    public View game_engine_get_view() {
        // Each call fetches the runtime view again and re-initializes the splash controller on it,
        // so the splash follows the most recently returned view.
        framelayout = egretRuntime.getView();
        splashController.init(framelayout, this);
        return framelayout;
    }

    public View game_engine_get_view_set_top() {
        framelayout = egretRuntime.getViewOnTop(true);
        splashController.init(framelayout, this);
        return framelayout;
    }

    public void game_engine_onPause() {
        EgretContext.info("EgretGameEngine", "-------handleOnPause");
        if (egretRuntime != null) this.egretRuntime.onPause();
    }

    public void game_engine_onResume() {
        if (egretRuntime != null) this.egretRuntime.onResume();
    }

    public void game_engine_onStop() {
        // Records the stop moment in milliseconds since the epoch in the default shared
        // preferences under "phone_end_time".
        Context context = (Context) EgretContext.get("app_context");
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong("phone_end_time", System.currentTimeMillis());
            editor.apply();
        }

        EgretContext.debugEnabled = false;
        // The executor is paused before it is stopped, and both steps happen only while it is
        // executing.
        if (EgretContext.isExecuting()) {
            EgretContext.pauseExecutor();
            EgretContext.stopExecutor();
        }
        EgretContext.info(TAG, " game_engine_onStop 0");
        ExternalInterface.destroy();
        EgretContext.info(TAG, " game_engine_onStop 1");

        framelayout = null;
        // After this, splashController is null, and the loading-view and reload methods below use
        // it without a null check, so they must not be called on this instance after a stop.
        if (splashController != null) {
            splashController.dispose();
            splashController = null;
        }

        EgretNativeUI.destoryLoadingBar();
        if (egretRuntime != null) this.egretRuntime.onStop();
        System.gc();
    }

    public void game_engine_destory() {
        if (egretRuntime != null) this.egretRuntime.destroy();
    }

    public void game_engine_delete_cache() {
        if (egretRuntime != null) this.egretRuntime.deleteCache();
    }

    public void game_engine_retry_download() {
        GameLoader gameLoader = (GameLoader) EgretContext.get("game_loader");
        if (gameLoader != null) {
            gameLoader.retryDownload();
        }
    }

    public Object game_engine_get_option(String key) {
        return GameOptions.getInstance().getOption(key);
    }

    public void game_engine_dumpAllTextures() {
        BitmapTool.dumpAllTextures();
    }

    @Deprecated
    public void game_engine_set_secret_key(String key) {
        // The key is stored as the "egret.runtime.password" option, where game_engine_set_options
        // can also set it.
        GameOptions.getInstance().setOption("egret.runtime.password", key);
    }


    public void game_engine_set_options(HashMap options) {
        GameOptions gameOptions = GameOptions.getInstance();
        EgretContext.debug(TAG, "game_engine_set_options");
        // Each entry is copied into GameOptions, overwriting any earlier value for the same key.
        for (Object o : options.entrySet()) {
            Map.Entry<String, Object> item = (Map.Entry<String, Object>) o;
            EgretContext.debug(TAG, item.getKey() + ": " + item.getValue());
            gameOptions.setOption(item.getKey(), item.getValue());
        }
    }

    public void game_engine_set_loading_view(View obj, float failWaitTime) {
        EgretContext.debug("EgretGameEngineBase","game_engine_set_loading_view view="+obj);
        // The view is accepted only if it declares all three zip-update callbacks; failWaitTime is
        // applied only above 0.001, so the one-argument overload, which passes 0, keeps
        // GameLoader's current value.
        if (hasOnLoadingViewError(obj) && hasOnLoadingViewSuccess(obj) && hasOnLoadingViewProgress(obj)) {
            EgretContext.debug("EgretGameEngineBase","    -----success");
            splashController.setLoadingView(obj);
            if (failWaitTime > 0.001f) {
                GameLoader.failWaitTime = failWaitTime;
            }
        }

    }

    public void game_engine_set_game_zip_update_listener(Object listener) {
        splashController.setGameZipUpdateListener(listener);
    }

    public void game_engine_set_loading_view(View obj) {
        game_engine_set_loading_view(obj, 0);
    }

    @Override
    public void onReloadStart() {
        // The loading view is shown and reported at progress 1 at once, before any real progress
        // arrives.
        splashController.addLoadingView();
        splashController.onLoadingViewProgress(1);
    }

    @Override
    public void onReloadProgress(float percent) {
        // The value is logged with a "%" suffix and passed through to the splash controller
        // unchanged.
        EgretContext.info(TAG, "onReloadProgress percent = " + percent + "%");
        splashController.onLoadingViewProgress(percent);
    }

    @Override
    public void onReloadComplete(boolean result) {
        EgretContext.info(TAG, "onReloadComplete isSuccess = " + result);
        splashController.removeLoadingView();
    }

    /**
     * Shape of the callback handed to ExternalInterface.addCallBack; its single String argument is
     * the message content.
     */
    private interface ICallback {
        void callBack(String str);
    }


    @Deprecated
    public void run() {
        // Kept for older callers; it only enables the bridge, which game_engine_init already does.
        enableEgretRuntimeInterface();
    }


    /**
     * 设置ExternalInterface callBack
     */
    @Deprecated
    public void addCallBack(final String eventID, final Object callBackObj) {
        setRuntimeInterface(eventID, callBackObj);

    }

    @Deprecated
    public void call(final String eventID, final String param) {
        callEgretInterface(eventID, param);
    }


    public void callEgretInterface(final String eventID, final String param) {
        if (framelayout != null) {
            // The call is posted to the view's message queue, and with no current view the call is
            // dropped without a log.
            framelayout.post(new Runnable() {
                @Override
                public void run() {
                    EgretContext.debug(TAG, "call:ExternalInterface.getInstance().call(" + eventID + "," + param + ");");
                    ExternalInterface.getInstance().call(eventID, param);
                }
            });
        }
    }

    public void enableEgretRuntimeInterface() {
        ExternalInterface.getInstance().enable();
    }

    public void setRuntimeInterface(final String eventID, final Object callBackObj) {
        ExternalInterface.getInstance().addCallBack(eventID, new ICallback() {
            public void callBack(final String content) {
                // The view is checked when a message arrives, not when the callback is registered,
                // so messages after stop or exit are dropped.
                if (framelayout != null) {
                    framelayout.post(new Runnable() {
                        public void run() {
                            Class[] paramTypes = new Class[]{String.class};
                            Object[] values = new Object[]{content};
                            // A method named "callback" taking one String is preferred; otherwise
                            // "callBack" with the same parameter is invoked.
                            if (ReflectUtil.hasMethod(callBackObj, "callback", paramTypes)) {
                                ReflectUtil.invoke(callBackObj, "callback", paramTypes, values);
                            } else {
                                ReflectUtil.invoke(callBackObj, "callBack", paramTypes, values);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setRuntimeInterfaceSet(HashMap interfaceSet) {
        // A null map is ignored; each key is cast to String and its value is registered as that
        // event's callback object.
        if (interfaceSet == null) return;
        for (Object o : interfaceSet.entrySet()) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            setRuntimeInterface(key, value);
        }

    }
}
