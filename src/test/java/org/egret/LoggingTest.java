/*
 * Walks EgretContext's log through one life: formatError with no context, init, a base dir,
 * messages before and after a level change, the kept text, its flush to runtime.log, and dispose.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.egret.android.util.FileUtil;
import org.egret.egretframeworknative.EgretContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels, the kept log, its flush to the base dir. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void levelsDecideWhatIsKeptAndFlushWritesIt() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("log").toFile();
        EgretContext.dispose();
        // With no context, nothing appears between the two colons.
        assertEquals("error load::gone", EgretContext.formatError("load", "gone"));
        EgretContext.init();
        EgretContext.setBaseDir(dir);
        EgretContext.debug("Loader", "debug kept");
        // Kept lines read "level tag:message", with debug as 1, warn as 3 and error as 4; after
        // level 3 the info line is dropped.
        EgretContext.setLogLevel(3);
        EgretContext.info("Loader", "info dropped");
        EgretContext.warn("Loader", "warn load kept");
        EgretContext.error("Loader", "error kept");
        String content = EgretContext.getLogContent();
        assertEquals("1 Loader:debug kept\n3 Loader:warn load kept\n4 Loader:error kept\n", content);
        // The test now expects the kept warn line, the one mentioning load, between the colons.
        assertEquals("error load:3 Loader:warn load kept:gone", EgretContext.formatError("load", "gone"));

        EgretContext.flush();
        // The file holds the kept text with its newlines removed.
        assertEquals(content.replace("\n", ""), FileUtil.readFile(new File(dir, "runtime.log")));
        EgretContext.setLogLevel(9);
        EgretContext.debug("Loader", "all again");
        assertTrue(EgretContext.getLogContent().endsWith("all again\n"));
        EgretContext.dispose();
        // After dispose the content is null and nothing is executing.
        assertNull(EgretContext.getLogContent());
        assertFalse(EgretContext.isExecuting());
    }
}
