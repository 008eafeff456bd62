/*
 * init must be called first. It initialises EgretContext, registers the shared services under
 * their keys, installs a crash handler, creates the plugins and queues a stat config task on the
 * new executor. getViewOnTop wraps a new GL view in a frame layout and registers it, together with
 * a text field controller, in EgretContext. The lifecycle methods then forward to the plugins and
 * the GL view. onStop raises a volatile flag that onGlViewReleased consumes on the GL thread, and
 * destroy releases the services before disposing EgretContext.
 */
package org.egret.egretframeworknative;

import android.content.Context;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import org.egret.android.gameloader.GameLoader;
import org.egret.android.websocket.jni.WebSocketManager;
import org.egret.egretframeworknative.edittext.EditTextController;
import org.egret.egretframeworknative.egretjni.BitmapTool;
import org.egret.egretframeworknative.egretjni.EGTAudioEngine;
import org.egret.egretframeworknative.egretjni.EGTBitmap;
import org.egret.egretframeworknative.egretjni.EGTVideoHelper;
import org.egret.egretframeworknative.egretjni.FileTool;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.egret.egretframeworknative.engine.EgretNativeUI;
import org.egret.egretframeworknative.engine.GameOptions;
import org.egret.runtime.executor.TaskExecutor;
import org.egret.runtime.net.RequestSession;

/**
 * Sets up the runtime's shared services, builds the game view and drives the GL view and the
 * plugins through the launcher's lifecycle.
 */
public class EgretRuntime {
    static final String TAG = "EgretRuntime";
    private static final String RUNTIME_VERSION = "1.0.0";

    FrameLayout frameLayout;
    /**
     * Starts as an empty weak reference, so onResume and reload before any getView find no view
     * and skip it.
     */
    WeakReference<GL2JNIView> glViewRef = new WeakReference<>(null);
    private Context context;
    private PluginManager pluginManager;
    private EGTVideoHelper videoHelper;
    private EgretGameEngineBase engine;
    /**
     * volatile because onStop writes it on the caller's thread while onGlViewReleased reads and
     * clears it on the GL thread.
     */
    private volatile boolean stopping = false;

    public static String getRuntimeVersion() {
        return RUNTIME_VERSION;
    }

    public void init(Context context, EgretGameEngineBase engine) {
        this.context = context;
        this.engine = engine;
        EgretContext.init();
        EgretContext.setBaseDir(context.getFilesDir());
        TaskExecutor executor = new TaskExecutor();
        EgretContext.put("app_context", context);
        EgretContext.put("executor", executor);
        EgretContext.put("net_context", new RequestSession());
        EgretContext.put("websocket", new WebSocketManager());
        EgretContext.put("data", new RuntimeStatReporter());
        // Replaces the process-wide default handler; the previous handler is not kept here.
        Thread.setDefaultUncaughtExceptionHandler(new EgretCrashHandle());

        FileTool.setAssetManager(context);
        EGTBitmap.setContext(context);
        EGTAudioEngine.initEGTAudioEngine(context);
        pluginManager = new PluginManager(context, engine);
        pluginManager.createPlugins();
        // Queued last, so the task runs after every service above is registered in EgretContext.
        executor.execute(new StatConfigTask(this, context));
    }

    public FrameLayout getView() {
        return getViewOnTop(false);
    }

    /**
     * With onTop the GL surface is drawn above the window's other surfaces.
     */
    public FrameLayout getViewOnTop(boolean onTop) {
        // Each call builds a new layout and GL view and overwrites frameLayout, glViewRef and
        // "ui_handler"; the GL2JNIView constructor also replaces its static renderer.
        frameLayout = new EgretFrameLayout(context);
        GL2JNIView glView = new GL2JNIView(context);
        glView.setZOrderOnTop(onTop);
        glViewRef = new WeakReference<>(glView);
        EgretContext.put("ui_handler", glView);
        frameLayout.addView(glView);
        EgretContext.put("egtEditTextOp", new EditTextController(context, frameLayout));
        videoHelper = new EGTVideoHelper(context, frameLayout);

        String pluginConfiguration = GameOptions.getInstance().getStringOption("egret.runtime.pluginconfiguration");
        // Without this option the plugin configuration step is skipped entirely.
        if (pluginConfiguration != null) {
            EgretPluginManager.init(context, frameLayout, pluginConfiguration);
        }
        return frameLayout;
    }

    public void onPause() {
        if (pluginManager != null) {
            pluginManager.pausePlugins();
        }
        // Pausing the GL view is posted to the UI thread, while onResume below resumes it directly
        // on the calling thread.
        EgretNativeUI.runOnUIThread(new GlViewPauseTask(this));
    }

    public void onResume() {
        if (pluginManager != null) {
            pluginManager.resumePlugins();
        }
        GL2JNIView glView = glViewRef.get();
        if (glView != null) {
            glView.resume();
        }
    }

    public void onStop() {
        // The flag is raised before the shutdown task is posted, so the release that task triggers
        // sees it.
        stopping = true;
        EgretNativeUI.runOnUIThread(new GlViewShutdownTask(this));
    }

    /**
     * Runs on the GL thread once the view is released; after a stop, the first release stops the
     * game.
     */
    void onGlViewReleased() {
        EgretContext.info(TAG, "onGlViewReleased stopping=" + stopping);
        if (stopping && GL2JNIView.renderer != null) {
            // Cleared before stopGame, so only the first release after a stop ends the game and
            // later releases do not.
            stopping = false;
            GL2JNIView.renderer.stopGame();
        }
    }

    /**
     * Every service fetched from EgretContext is null-checked, and EgretContext.dispose comes last
     * because the lookups above need it.
     */
    public void destroy() {
        if (pluginManager != null) {
            pluginManager.destroyPlugins();
            pluginManager = null;
        }
        WebSocketManager sockets = (WebSocketManager) EgretContext.get("websocket");
        if (sockets != null) {
            sockets.closeAll();
        }
        RequestSession session = (RequestSession) EgretContext.get("net_context");
        if (session != null) {
            session.release();
        }
        EGTAudioEngine.end();
        BitmapTool.releaaseBitmapTool();
        if (videoHelper != null) {
            videoHelper.destroy();
        }
        if (frameLayout != null) {
            // The layout cleanup is only posted, so it can run after this method has returned and
            // EgretContext has been disposed.
            EgretNativeUI.runOnUIThread(new FrameLayoutCleaner(this));
        }
        EgretNativeUI.destory();
        EgretContext.dispose();
    }

    public void reload() {
        // The engine is told first; with no live GL view only this notice happens.
        engine.onReloadStart();
        GL2JNIView glView = glViewRef.get();
        if (glView != null) {
            glView.reload();
        }
    }

    public void deleteCache() {
        // Deletes the folder that GameLoader unpacks into, built from the egretRoot and gameId
        // options.
        FileTool.DeleteFolder(GameLoader.getGameFolder().getAbsolutePath());
    }
}
