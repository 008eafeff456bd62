/*
 * Drives the engine's lifecycle calls, its listener hooks and game reload, and checks each effect
 * either against the engine lines the stub records or against the Android state the runtime
 * changes. Several steps are posted to the main looper, so the tests call idle or poll with until
 * before they assert.
 */
package org.egret.egretframeworknative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import enginestub.EngineRecord;
import org.egret.Listeners;
import org.egret.RuntimeTestBase;
import org.egret.egretframeworknative.egretjni.EGTAudioEngine;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.egret.external.bridge.ExternalInterface;
import org.egret.runtime.net.RequestSession;
import org.junit.Test;

/** Lifecycle, listeners and reload. */
public class RuntimeTest extends RuntimeTestBase {

    @Test
    public void pauseResumeStopAndDestroy() {
        // A surface is created before the lifecycle calls run.
        startEngine();
        surfaceCreated();
        engine.game_engine_onPause();
        engineGot("nativeOnPause");
        engine.game_engine_onResume();
        // Each poll draws one frame by hand, giving a resume that waits on the renderer a chance
        // to reach the engine.
        until(() -> {
            GL2JNIView.renderer.onDrawFrame(null);
            return EngineRecord.lines().contains("nativeOnResume()");
        });

        engine.game_engine_onStop();
        engineGot("nativeStopGame");
        // Stopping stores phone_end_time in the default shared preferences, and -1 is returned
        // only when it was never written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("phone_end_time", -1) > 0);
        assertFalse(EgretContext.isExecuting());
        // Once execution has stopped, ExternalInterface calls are dropped instead of reaching the
        // engine.
        ExternalInterface.getInstance().call("afterStop", "dropped");
        assertFalse(EngineRecord.lines().toString().contains("afterStop"));

        // The session is fetched before destroy, so the test can still reach it after the context
        // has been cleared.
        RequestSession session = (RequestSession) EgretContext.get("net_context");
        engine.game_engine_destory();
        idle();
        assertNull(GL2JNIView.keyEventHandler);
        assertNull(EgretContext.get("app_context"));
        // This passes both when the view has no parent and when its parent has no children left.
        assertEquals(0, GL2JNIView.instance.getParent() == null ? 0 : ((android.view.ViewGroup) GL2JNIView.instance.getParent()).getChildCount());
        // After destroy the session can no longer run work, and submitting throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> session.submit(checker -> { }));
        until(() -> EGTAudioEngine.getEffectsVolume() == 0f);
    }

    @Test
    public void listenersHearExitCrashAndErrors() {
        startEngine();
        Listeners.Engine listener = new Listeners.Engine();
        engine.game_engine_set_engine_listener(listener);
        engine.game_engine_set_error_listener(listener);
        // JS errors reach the error listener as "js file:line message".
        EgretGameEngineBase.onJsError("main.js", 3, "boom");
        MyRenderer.exitApp();
        // idle runs the main-looper work that delivers the exit to the listener before the crash
        // is reported.
        idle();
        EgretCrashHandle.onNativeCrash("signal 11");
        assertEquals(Arrays.asList("js main.js:3 boom", "exit", "crash EgretRuntime native error :\r\n signal 11"), listener.got);

        List<String> posted = new ArrayList<>();
        // Exceptions and interrupts from native code go to this single listener until
        // removeExceptionListener clears it, so the post after removal is not heard.
        EgretFrameworkExceptionCollecter.setExceptionListener(new EgretFrameworkExceptionCollecter.EgretFrameworkExceptionListener() {
            public void onExceptionPosted(String tag, String message) {
                posted.add(tag + ":" + message);
            }

            public void onErrorInterrupt(String message) {
                posted.add("interrupt:" + message);
            }
        });
        EgretFrameworkExceptionCollecter.postExceptionFromNative("gl", "lost");
        EgretFrameworkExceptionCollecter.notifyErrorInterrupt("7");
        EgretFrameworkExceptionCollecter.removeExceptionListener();
        EgretFrameworkExceptionCollecter.postExceptionFromNative("gl", "unheard");
        assertEquals(Arrays.asList("gl:lost", "interrupt:7"), posted);
    }

    @Test
    public void listenerWithoutAllMethodsIsRefused() {
        startEngine();
        Listeners.Engine kept = new Listeners.Engine();
        engine.game_engine_set_error_listener(kept);
        // An object that lacks the listener methods is refused, and the listener set earlier stays
        // in place, so the one JS error below gives exactly one entry.
        engine.game_engine_set_error_listener(new Object());
        EgretGameEngineBase.onJsError("a.js", 1, "x");
        assertEquals(1, kept.got.size());
    }

    @Test
    public void reloadShowsLoadingViewUntilEngineCompletes() {
        startEngine();
        // Reload attaches this view, reports progress 1.0 to it first, passes on later progress,
        // and removes the view once reload completes.
        Listeners.LoadingView view = new Listeners.LoadingView(activity);
        engine.game_engine_set_loading_view(view);
        engine.reloadGame();
        engineGot("nativeReloadGame");
        until(() -> view.getParent() != null && view.got.contains("progress 1.0"));
        EgretRuntimeCollecter.notifyReloadProgress(50);
        until(() -> view.got.contains("progress 50.0"));
        // Passing true marks the reload as complete, which detaches the loading view.
        EgretRuntimeCollecter.notifyReloadComplete(true);
        until(() -> view.getParent() == null);
    }
}
