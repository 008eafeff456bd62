package org.egret;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import enginestub.EngineRecord;
import org.egret.android.util.Md5Util;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the runtime the way a launcher does; the test then plays the engine's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RuntimeTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Activity activity;
    protected EgretGameEngineBase engine;
    protected File root;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUpRuntime() throws Exception {
        // Restored after each test, so a handler set during one test does not carry into the next.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        System.loadLibrary("egret");
        // Cleared before the activity is built, so records from an earlier test are not read.
        EngineRecord.clear();
        activity = Robolectric.buildActivity(launcherClass()).setup().get();
        // A fresh egretRoot for every test.
        root = tmp.newFolder("egret");
    }

    /** The launcher Activity the runtime is started in. */
    protected Class<? extends Activity> launcherClass() {
        return Activity.class;
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** Where the runtime's stat report goes in tests: this machine, where nothing listens. */
    private static final String STAT_URL = "http://127.0.0.1:9/runtimeStat.php";

    /**
     * Options as key, value pairs over an egretRoot in a temporary folder, gameId "game1" and
     * the stat URL above.
     */
    protected EgretGameEngineBase startEngine(Object... options) {
        engine = new EgretGameEngineBase();
        HashMap<String, Object> map = new HashMap<>();
        map.put("egret.runtime.egretRoot", root.getAbsolutePath());
        map.put("egret.runtime.gameId", "game1");
        map.put("egret.runtime.egretServerUrl", STAT_URL);
        // The key is the MD5 of the URL with a suffix appended; changing the URL changes the key.
        map.put("egret.runtime.egretServerUrlKey", Md5Util.md5(STAT_URL + "SALT_PLACEHOLDER"));
        // Caller pairs go in last and override the defaults; an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
        for (int i = 0; i < options.length; i += 2) {
            map.put((String) options[i], options[i + 1]);
        }
        engine.game_engine_set_options(map);
        engine.game_engine_init(activity);
        // Attaches the engine's view to the activity window.
        activity.setContentView(engine.game_engine_get_view());
        return engine;
    }

    /** Writes a zip of name, content pairs. */
    protected static File zip(File target, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            // Names and contents alternate; an odd count throws.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return target;
    }

    /** The GL surface starts, as the GL thread would start it. */
    protected static void surfaceCreated() {
        // GL and config are passed as null, so the renderer must not use them here.
        GL2JNIView.renderer.onSurfaceCreated(null, null);
    }

    protected static void idle() {
        // Runs what has been posted to the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the engine (its posted tasks) and the UI thread, 20 ms a turn, until the condition
     * holds; fails after 10 seconds.
     */
    protected static void until(BooleanSupplier condition) {
        // The condition is checked before each turn, so one already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The record is included so a timeout shows what the engine did get.
                throw new AssertionError("timed out; the engine got " + EngineRecord.lines());
            }
            EgretContext.runPending();
            // Advances the looper clock so delayed posts run, and sleeps so real threads such as
            // the HTTP server's get time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first call the engine got that starts with prefix, playing the threads until it comes. */
    protected static String engineGot(String prefix) {
        until(() -> find(prefix) != null);
        // The record is not cleared between the two calls, so this finds the same line.
        return find(prefix);
    }

    private static String find(String prefix) {
        for (String line : EngineRecord.lines()) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }
}
