package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import enginestub.EngineRecord;
import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.EgretContext;
import org.junit.Test;

public class StartTest extends RuntimeTestBase {

    @Test
    public void surfaceStartSendsInitAndGameToEngine() {
        startEngine("egret.runtime.loaderUrl", "file:///game/index.html");
        GL2JNIView.renderer.setSurfaceSize(320, 480);
        surfaceCreated();
        assertEquals("nativeInit(320, 480)", EngineRecord.await("nativeInit", 0));
        assertEquals("nativeStartNewGame(" + root + "/, game1, file:///game/index.html, , , false, , )",
                EngineRecord.await("nativeStartNewGame", 0));
        assertTrue(EgretContext.get("egtEditTextOp") != null);
    }
}
