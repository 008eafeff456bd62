/*
 * Relays a game loader's progress and outcome to the launcher's loading view, an optional game zip
 * update listener and the engine. View changes are posted to the UI thread, and engine notices go
 * through EgretContext.post. init creates at most one GameLoader per controller, registers it in
 * EgretContext under "game_loader" and starts it only for an http or https loader URL. The loader
 * then calls back through the GameLoaderListener methods, and download and unzip progress are
 * mapped onto one percentage scale.
 */
package org.egret.android.gameloader;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.egret.android.util.ReflectUtil;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.egret.egretframeworknative.engine.EgretNativeUI;
import org.egret.egretframeworknative.engine.GameOptions;

/**
 * Shows the launcher's loading view over the game while a remote game loads or the game
 * reloads, and tells the view, the game zip update listener and the engine how loading went.
 * Progress is in percent: the download fills 0 to 80, the unzip 80 to 100.
 */
public class SplashController implements GameLoaderListener {
    FrameLayout framelayout;
    View loadingView;
    boolean customLoadingFlag = false;
    private Object zipUpdateListener;
    private GameLoader gameLoader;

    public void init(FrameLayout layout, EgretGameEngineBase engine) {
        framelayout = layout;
        // framelayout is set before this early return, so a second init swaps the layout but keeps
        // the existing loader and starts no new load.
        if (gameLoader != null) {
            return;
        }
        gameLoader = new GameLoader(this);
        EgretContext.put("game_loader", gameLoader);
        String loaderUrl = GameOptions.getInstance().getStringOption("egret.runtime.loaderUrl");
        // When the option is absent or is not an http or https URL, nothing starts, so onStart
        // never runs and no loading view is added.
        if (loaderUrl != null && (loaderUrl.startsWith("http://") || loaderUrl.startsWith("https://"))) {
            gameLoader.start(loaderUrl);
        }
    }

    public void setLoadingView(View view) {
        loadingView = view;
    }

    public void setGameZipUpdateListener(Object listener) {
        zipUpdateListener = listener;
    }

    public void addLoadingView() {
        EgretNativeUI.runOnUIThread(new AddLoadingViewTask(this));
    }

    public void removeLoadingView() {
        EgretNativeUI.runOnUIThread(new RemoveLoadingViewTask(this));
    }

    public void onLoadingViewProgress(float progress) {
        EgretNativeUI.runOnUIThread(new UpdateLoadingProgressTask(this, progress));
        // The listener is held as Object and reached by reflection, by the method name in
        // ON_GAME_ZIP_UPDATE_PROGRESS with one float parameter; the loading view gets progress
        // only through the posted task above.
        ReflectUtil.invoke(zipUpdateListener, EgretGameEngineBase.GameEngineMethod.ON_GAME_ZIP_UPDATE_PROGRESS,
                new Class[]{float.class}, new Object[]{progress});
    }

    void onLoadingViewSuccess() {
        // Success and error are reported to both the loading view and the listener, also by method
        // name.
        ReflectUtil.invoke(loadingView, EgretGameEngineBase.GameEngineMethod.ON_GAME_ZIP_UPDATE_SUCCESS, null, null);
        ReflectUtil.invoke(zipUpdateListener, EgretGameEngineBase.GameEngineMethod.ON_GAME_ZIP_UPDATE_SUCCESS, null, null);
    }

    void onLoadingViewError() {
        ReflectUtil.invoke(loadingView, EgretGameEngineBase.GameEngineMethod.ON_GAME_ZIP_UPDATE_ERROR, null, null);
        ReflectUtil.invoke(zipUpdateListener, EgretGameEngineBase.GameEngineMethod.ON_GAME_ZIP_UPDATE_ERROR, null, null);
    }

    void notifyNativeDownloadSuccess() {
        // Engine notices are queued through EgretContext.post instead of being run on the calling
        // thread.
        EgretContext.post(new NativeDownloadSuccessTask(this));
    }

    void notifyNativeDownloadFailed() {
        EgretContext.post(new NativeDownloadFailedTask(this));
    }

    public void dispose() {
        // gameLoader is kept, so a later init on this controller will not create or start another
        // loader.
        loadingView = null;
        framelayout = null;
        zipUpdateListener = null;
    }

    @Override
    public void onStart() {
        addLoadingView();
    }

    @Override
    public void onGameStart() {
        // The view is removed from a new thread, with 200 passed to DelayedRemoveLoadingTask as
        // its delay.
        new Thread(new DelayedRemoveLoadingTask(this, 200)).start();
    }

    @Override
    public void onSuccess() {
        EgretNativeUI.runOnUIThread(new LoadingCompleteTask(this));
    }

    @Override
    public void onError(int errorCode) {
        // failWaitTime is in seconds, so the default 2f waits 2000 ms on the main looper before
        // the error is shown.
        new Handler(Looper.getMainLooper()).postDelayed(new LoadingViewErrorTask(this),
                (long) (GameLoader.failWaitTime * 1000));
    }

    @Override
    public void onProgress(String event, int loaded, int total) {
        if (total > 0) {
            // Download fills 0 to 80: 3 of 6 gives 80f * 3 / 6 = 40. Because 80f is a float, the
            // division is not integer division, and a zero total is skipped.
            onLoadingViewProgress(80f * loaded / total);
        }
    }

    @Override
    public void updateOptions() {
        EgretContext.info("SplashController", "updateUrl: "
                + GameOptions.getInstance().getStringOption("egret.runtime.updateUrl"));
    }

    @Override
    public void onUnzipProgress(long loaded, long total) {
        if (total > 0) {
            // Unzip fills 80 to 100: 50 of 200 gives 80 + 20f * 50 / 200 = 85.
            onLoadingViewProgress(80f + 20f * loaded / total);
        }
    }
}
