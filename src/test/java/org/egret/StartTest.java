/*
 * Covers startup: options through set_options and init, the surface start that sends nativeInit
 * and nativeStartNewGame, and library loader types 1 and 2. Type 2 tests copy the built
 * libegret.so into a temp folder and point the runtime at it through egret.json under libraryRoot
 * or through sopath; with neither, init is expected to record no engine call.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import enginestub.EngineRecord;
import org.egret.android.util.FileUtil;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.junit.Test;

/** Options, the three library loader types, the view, and the surface start. */
public class StartTest extends RuntimeTestBase {

    @Test
    public void surfaceStartSendsInitAndGameToEngine() {
        startEngine("egret.runtime.loaderUrl", "file:///game/index.html");
        // A size set before the surface starts is what nativeInit receives.
        GL2JNIView.renderer.setSurfaceSize(320, 480);
        surfaceCreated();
        assertEquals("nativeInit(320, 480)", EngineRecord.await("nativeInit", 0));
        // Game start is expected to get the root with a trailing slash, game1, the loader URL, and
        // empty strings or false for the rest.
        assertEquals("nativeStartNewGame(" + root + "/, game1, file:///game/index.html, , , false, , )",
                EngineRecord.await("nativeStartNewGame", 0));
        // The edit-text operation is expected in the context, and setContentView has given the
        // view a parent.
        assertNotNull(EgretContext.get("egtEditTextOp"));
        assertTrue(GL2JNIView.instance.getParent() != null);
    }

    @Test
    public void loaderTypeOneLoadsNothingAndStarts() {
        startEngine("egret.runtime.libraryLoaderType", "1");
        surfaceCreated();
        EngineRecord.await("nativeStartNewGame", 0);
    }

    private File libraryCopy() throws Exception {
        File dir = tmp.newFolder("libs");
        // native.dir is a system property naming where the built libegret.so lies.
        Files.copy(new File(System.getProperty("native.dir"), "libegret.so").toPath(), new File(dir, "libegret.so").toPath());
        return dir;
    }

    @Test
    public void loaderTypeTwoLoadsTheLibrariesEgretJsonNames() throws Exception {
        File dir = libraryCopy();
        // egret.json names libegret.so.zip while the folder holds libegret.so, and the load is
        // still expected to reach nativeSetAssetManager.
        FileUtil.writeFile(new File(dir, "egret.json"), "{\"runtime\":{\"library\":[{\"name\":\"libegret.so.zip\"}]}}");
        startEngine("egret.runtime.libraryLoaderType", "2", "egret.runtime.libraryRoot", dir.getAbsolutePath());
        EngineRecord.await("nativeSetAssetManager", 0);
    }

    @Test
    public void loaderTypeTwoPrefersTheSoPath() throws Exception {
        File dir = libraryCopy();
        // sopath names the file directly, with no egret.json in the folder.
        startEngine("egret.runtime.libraryLoaderType", "2", "egret.runtime.sopath", new File(dir, "libegret.so").getAbsolutePath());
        EngineRecord.await("nativeSetAssetManager", 0);
    }

    @Test
    public void loaderTypeTwoWithoutLibrariesStopsBeforeTheRuntime() throws Exception {
        // Options are built by hand, with no egretRoot or gameId, and the library root is an empty
        // folder.
        engine = new EgretGameEngineBase();
        HashMap<String, Object> options = new HashMap<>();
        options.put("egret.runtime.libraryLoaderType", "2");
        options.put("egret.runtime.libraryRoot", tmp.newFolder("empty").getAbsolutePath());
        engine.game_engine_set_options(options);
        engine.game_engine_init(activity);
        assertTrue(EngineRecord.lines().isEmpty());
    }
}
