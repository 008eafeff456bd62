import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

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
 * tasks each frame). The launcher goes Home and back, then finishes; the runtime's stat report
 * is answered on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RunLauncher {
    @Test
    public void run() throws Exception {
        // The runtime replaces the process-wide default uncaught-exception handler during setup,
        // so the one found here is put back at the end.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Port 0 lets the system pick a free port; the URL built from it must be in statUrl before
        // setup, because onCreate reads that property.
        HttpServer stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stats.createContext("/", exchange -> {
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        stats.start();
        System.setProperty("statUrl", "http://127.0.0.1:" + stats.getAddress().getPort() + "/runtimeStat.php");
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        GL2JNIView.renderer.setSurfaceSize(720, 1280);
        GL2JNIView.renderer.onSurfaceCreated(null, null);
        frames(3);
        // Going Home: pause and stop without finishing, so the engine is paused, not stopped.
        launcher.pause().stop();
        frames(3);
        launcher.restart().resume();
        frames(3);
        // finish comes before pause and stop so that onStop sees isFinishing and stops the engine.
        launcher.get().finish();
        launcher.pause().stop();
        frames(3);
        launcher.destroy();
        stats.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Frames of the GL thread, each running the engine's posted tasks and the UI's. */
    private static void frames(int count) throws InterruptedException {
        for (int frame = 0; frame < count; frame++) {
            GL2JNIView.renderer.onDrawFrame(null);
            EgretContext.runPending();
            // Runs what has been queued on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the threads the launcher starts time to work between frames.
            Thread.sleep(100);
        }
    }
}
