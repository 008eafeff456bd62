import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.GL2JNIView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import example.LauncherActivity;

/**
 * Runs the example launcher under Robolectric and prints what reaches the engine stand-in
 * ([engine] lines) and the launcher's views and listeners ([launcher] lines). Robolectric has no
 * GL, so this plays the GL surface (surface start, frames) and the engine (running its posted
 * tasks each frame).
 */
@RunWith(RobolectricTestRunner.class)
public class RunLauncher {
    @Test
    public void run() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        GL2JNIView.renderer.setSurfaceSize(720, 1280);
        GL2JNIView.renderer.onSurfaceCreated(null, null);
        frames(3);
        launcher.pause();
        frames(3);
        launcher.resume();
        frames(3);
        launcher.pause().stop();
        frames(3);
        launcher.destroy();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Frames of the GL thread, each running the engine's posted tasks and the UI's. */
    private static void frames(int count) throws InterruptedException {
        for (int frame = 0; frame < count; frame++) {
            GL2JNIView.renderer.onDrawFrame(null);
            EgretContext.runPending();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
