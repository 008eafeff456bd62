/*
 * GLSurfaceView renderer that bridges the render thread to a native engine through static native
 * calls. onSurfaceCreated optionally initializes plugins, initializes native code with the stored
 * surface size and starts a game from GameOptions. onDrawFrame then paces frames to frameInterval
 * and, while running, calls the native main loop and requests the next render itself. handlePause
 * stops the loop and arms pauseFrames and paused; resume restarts it, and when paused is set, a
 * later frame calls nativeOnResume once in place of mainloop. Touch, key and game-control methods
 * forward straight to native code.
 */
package org.egret.egretframeworknative;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.egret.egretframeworknative.engine.GameOptions;

public class MyRenderer implements GLSurfaceView.Renderer {
    /**
     * Set by setSurfaceSize and read only in onSurfaceCreated, so it must be set before the
     * surface is created to reach nativeInit.
     */
    int surfaceWidth;
    int surfaceHeight;
    /**
     * Gates all work in onDrawFrame; handlePause and stopGame clear it, resume sets it.
     */
    private boolean running = true;
    boolean autoStart = true;
    /**
     * Time the previous frame's sleep ended; the next frame measures elapsed time from it.
     */
    private long lastFrameTime = 0;
    private long frameStart = 0;
    /**
     * Target milliseconds between frames; 16 gives roughly 60 frames per second.
     */
    private long frameInterval = 16;
    private long sleepTime = 0;
    private long lastTick = 0;
    /**
     * Frames still to skip before native work resumes; handlePause sets it to 1.
     */
    private int pauseFrames = 0;
    boolean paused = false;
    /**
     * Tells the next frame with no pending skip to call nativeOnResume once instead of mainloop.
     */
    boolean resumePending = false;

    private static native void nativeInit(int width, int height);

    private static native void mainloop();

    private static native void nativeOnPause();

    private static native void nativeOnResume();

    private static native void nativeReturnOrMenuKeyDown(int keyAction);

    private static native void nativeTouchesBegin(int id, float x, float y);

    private static native void nativeTouchesCancel(int[] id, float[] x, float[] y);

    private static native void nativeTouchesEnd(int id, float x, float y);

    private static native void nativeTouchesMove(int[] id, float[] x, float[] y);

    /**
     * Every string argument is non-null when called from startNewGame, which replaces missing
     * optional values with empty strings.
     */
    private static native void nativeStartNewGame(String egretRoot,
                                                  String gameId,
                                                  String loaderUrl,
                                                  String updateUrl,
                                                  String bgColor,
                                                  boolean glViewTransparent,
                                                  String publishZip,
                                                  String password);

    private static native void nativeStopGame();

    private static native void nativeReloadGame();

    private static boolean exitRequested = false;

    /**
     * Only logs and, when a listener is registered, notifies the runtime collector.
     */
    public static void exitApp() {
        EgretContext.info("MyRenderer", "exitApp");
        if (EgretRuntimeCollecter.isListenerExists()) {
            EgretContext.info("MyRenderer", "notifyEgretRuntimeWillExit");
            EgretRuntimeCollecter.notifyEgretRuntimeWillExit();
        }
    }

    /**
     * After a later resume, the first frame only uses up the skip and the second sends
     * nativeOnResume, before normal mainloop calls continue.
     */
    public void handlePause() {
        EgretContext.info("MyRenderer", "handleOnPause");
        running = false;

        pauseFrames = 1;
        nativeOnPause();
        paused = true;
    }

    public void handleReturnOrMenuKey(int action) {
        EgretContext.info("MyRenderer", "handleReturnOrMenuKeyDown");
        nativeReturnOrMenuKeyDown(action);
    }

    public void touchBegin(int pointerId, float x, float y) {
        nativeTouchesBegin(pointerId, x, y);
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * Takes effect in the next frame's sleep calculation.
     */
    public void setFrameInterval(long millisInterval) {
        frameInterval = millisInterval;
    }

    public void touchMove(int[] pointerId, float[] x, float[] y) {
        nativeTouchesMove(pointerId, x, y);
    }

    /**
     * lastFrameTime is reset so the first frame is not paced against the time before the stop, and
     * a render is requested because onDrawFrame only requests the next frame while running.
     */
    public void resume() {
        running = true;
        lastFrameTime = System.currentTimeMillis();
        if (GL2JNIView.instance != null) {
            GL2JNIView.instance.requestRender();
        }
        // paused is set only by handlePause, so a resume that never followed a pause just restarts
        // the loop.
        if (paused) {
            resumePending = true;
        }
    }

    public void touchEnd(int pointerId, float x, float y) {
        nativeTouchesEnd(pointerId, x, y);
    }

    public void touchCancel(int[] pointerId, float[] x, float[] y) {
        nativeTouchesCancel(pointerId, x, y);
    }

    /**
     * Starts a game only when debugEnabled is true, otherwise returning silently; missing options
     * or gameId log an error and abort.
     */
    public void startNewGame() {
        if (!EgretContext.debugEnabled) return;
        GameOptions options = GameOptions.getInstance();
        if (options == null) {
            EgretContext.error("MyRenderer", "MyRenderer.startNewGame : options is null . ");
            return;
        }

        String localRoot = options.getStringOption("egret.runtime.egretRoot");
        // Appends a trailing slash when missing, e.g. "/data/game" becomes "/data/game/".
        if (localRoot == null || !localRoot.endsWith("/")) {
            localRoot += "/";
        }
        String gameId = options.getStringOption("egret.runtime.gameId");
        if (gameId == null) {
            EgretContext.error("MyRenderer", "MyRenderer.startNewGame : getID is null .");
            return;
        }
        String loaderUrl = options.getStringOption("egret.runtime.loaderUrl");
        String updateUrl = options.getStringOption("egret.runtime.updateUrl");
        String bgColor = options.getStringOption("egret.runtime.background");
        boolean glViewTransparent = false;
        String gl2jniview = options.getStringOption("egret.runtime.gl2jniview");
        // Only the text "true", in any letter case, makes the GL view transparent; any other
        // value, including null, leaves it opaque.
        if (gl2jniview != null && gl2jniview.equalsIgnoreCase("true")) {
            glViewTransparent = true;
        }

        String publishZip = options.getStringOption("egret.runtime.publishZip");
        String password = options.getStringOption("egret.runtime.password");

        // Native code receives empty strings rather than null for these optional values.
        if (loaderUrl == null) loaderUrl = "";
        if (updateUrl == null) updateUrl = "";
        if (bgColor == null) bgColor = "";
        if (publishZip == null) publishZip = "";
        if (password == null) password = "";

        // publishZip and password are left out of this log line.
        EgretContext.debug("MyRenderer", "startNewGame:"
                        + "egretRoot: " + localRoot
                        + "gameId: " + gameId
                        + "loaderUrl: " + loaderUrl
                        + "updateUrl: " + updateUrl
                        + "bgColor: " + bgColor
                        + "glViewTransparent: " + glViewTransparent
        );
        nativeStartNewGame(localRoot, gameId, loaderUrl, updateUrl, bgColor, glViewTransparent, publishZip, password);
    }

    /**
     * Clears running before the native stop, so later frames do no native work.
     */
    public void stopGame() {
        EgretContext.info("MyRenderer", "MyRenderer stopGame");
        running = false;
        nativeStopGame();
    }

    public void reloadGame() {
        nativeReloadGame();
    }

    @Override
    public void finalize() throws Throwable {
        EgretContext.info("MyRenderer", "MyRenderer finalize ");
        super.finalize();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (running) {
            // Sleep so that frames are spaced by the configured interval.
            frameStart = System.currentTimeMillis();
            // Example: interval 16 and 5 ms since the last frame give sleepTime 11, so the thread
            // sleeps 10 ms; at 15 ms or more, sleepTime is 1 or less and no sleep happens.
            sleepTime = frameInterval - (frameStart - lastFrameTime);

            if (sleepTime > 1) {
                try {
                    Thread.sleep(sleepTime - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stamped after the sleep, so the next wait counts this frame's native work as part of
            // the interval.
            lastFrameTime = System.currentTimeMillis();

            // A pending skip uses up this frame; otherwise a pending resume replaces one mainloop
            // call.
            if (pauseFrames == 0) {
                if (resumePending) {
                    resumePending = false;
                    nativeOnResume();
                } else {
                    mainloop();
                }
            } else {
                pauseFrames--;
            }

            // Requesting the next frame here keeps the loop going only while running is true.
            if (GL2JNIView.instance != null) {
                GL2JNIView.instance.requestRender();
            }
        }

    }

    /**
     * Size changes are ignored; only the size set through setSurfaceSize before creation reaches
     * native code.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        EgretContext.info("MyRenderer", "MyRenderer::onSurfaceCreated (" + surfaceWidth + ","
                + surfaceHeight + ")");
        // Requires GameOptions to exist here; plugins are initialized only for a non-empty plugin
        // configuration, and before nativeInit and the game start.
        GameOptions options = GameOptions.getInstance();
        String pluginConfiguration = options.getStringOption("egret.runtime.pluginconfiguration");
        if (pluginConfiguration != null && !pluginConfiguration.isEmpty()) {
            EgretPluginManager.initPlugins();
        }
        nativeInit(surfaceWidth, surfaceHeight);
        startNewGame();
    }

}
