/*
 * Provides a GL surface with an OpenGL ES 2 context that draws through a MyRenderer only when a
 * redraw is requested. Building one overwrites the static instance and renderer, so the newest
 * view owns them. Size changes reach the renderer, and touches go to TouchTask with it. Back and
 * menu keys are posted to the engine on key down only, and other keys go to keyEventHandler when
 * one is set.
 */
package org.egret.egretframeworknative;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.egret.egretframeworknative.egretjni.EGTVideoHelper;
import org.egret.egretframeworknative.touch.TouchTask;
import org.egret.runtime.keyevent.KeyEventHandler;

/**
 * The game's GL surface: renders with MyRenderer when asked, and hands touches and keys to the
 * engine.
 */
public class GL2JNIView extends GLSurfaceView {
    public static GL2JNIView instance;
    public static MyRenderer renderer;
    /**
     * Set by the KeyEvent plugin; keys other than back and menu go to it.
     */
    public static KeyEventHandler keyEventHandler;

    public interface UpdateListener {
        void onUpdate();
    }

    UpdateListener updateListener;

    public GL2JNIView(Context context) {
        super(context);
        instance = this;
        renderer = new MyRenderer();
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setFocusableInTouchMode(true);
    }

    /**
     * The renderer pauses on the GL thread, then the view pauses.
     */
    public void release() {
        // The renderer is captured now, so the pause reaches this view's renderer even if a newer
        // view has replaced the static field by the time the event runs.
        final MyRenderer current = renderer;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                current.handlePause();
            }
        });
        onPause();
    }

    public void resume() {
        onResume();
        // onResume restarts the GL thread first, so the queued resume task has a thread to run on.
        queueEvent(new ResumeTask(this));
    }

    public void reload() {
        queueEvent(new ReloadTask(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.setSurfaceSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchTask.dispatch(renderer, event);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes to the video helper first; when it reports the key as handled, the
        // engine never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK && EGTVideoHelper.sendKeyDownEvent()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Both back and menu are consumed here, so they never fall through to keyEventHandler
            // or the superclass.
            EgretContext.post(new ReturnOrMenuKeyTask(this, keyCode));
            return true;
        }
        if (keyEventHandler != null) {
            EgretContext.post(new KeyEventTask(this, keyEventHandler, keyCode, event));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back and menu are not forwarded on key up, which matches onKeyDown, where they are
        // posted on the way down.
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU && keyEventHandler != null) {
            EgretContext.post(new KeyEventReplayTask(this, keyEventHandler, keyCode, event));
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
