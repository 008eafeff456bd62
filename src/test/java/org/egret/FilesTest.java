/*
 * Robolectric tests that mostly start the engine stub through startEngine and then call runtime
 * helpers directly. They check either the return values or the calls the stub records, read back
 * with engineGot or EngineRecord. Test zips are built in a temporary folder from name and content
 * pairs passed to zip, and a directory entry takes an empty content. MediaProvider answers content
 * URIs so path lookup can be checked without a real media store.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import enginestub.EngineRecord;
import org.egret.android.util.FileUtil;
import org.egret.android.util.JniShell;
import org.egret.egretframeworknative.EGTZipUtil;
import org.egret.egretframeworknative.egretjni.FileTool;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Files, resource lists, md5, xml to JSON, densities, fonts and unzip. */
public class FilesTest extends RuntimeTestBase {

    @Test
    public void resourceListsComeFromApkAndUpdateFolder() throws Exception {
        startEngine();
        // Only files under assets/egret-game/res/ are listed, each relative to that folder.
        // resources/c.png shows that "res" must match a whole folder name, and index.js and
        // classes.dex lie outside it.
        File apk = zip(tmp.newFile("app.apk"), "assets/egret-game/res/a.png", "a", "assets/egret-game/res/sub/b.json", "b",
                "assets/egret-game/resources/c.png", "c", "assets/egret-game/index.js", "i", "classes.dex", "d");
        // The resource list is read from the APK path in sourceDir, so pointing sourceDir at this
        // zip makes the zip the app's package.
        activity.getApplicationInfo().sourceDir = apk.getAbsolutePath();
        JniShell.listResource(7, "res");
        assertEquals("listCallback(7, [a.png, sub/b.json])", engineGot("listCallback(7"));

        File update = tmp.newFolder("update");
        new File(update, "js").mkdirs();
        FileUtil.writeFile(new File(update, "js/main.js"), "x");
        // Update folders are listed from disk, relative to the folder given.
        JniShell.listUpdate(8, update.getAbsolutePath());
        assertEquals("listCallback(8, [js/main.js])", engineGot("listCallback(8"));

        // An empty file is not a readable zip, so the list comes back null rather than empty.
        activity.getApplicationInfo().sourceDir = tmp.newFile("broken.apk").getAbsolutePath();
        JniShell.listResource(9, "res");
        assertEquals("listCallback(9, null)", engineGot("listCallback(9"));
    }

    @Test
    public void helpersTheEngineCalls() {
        startEngine();
        // The standard MD5 of "abc", in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", JniShell.md5("abc"));
        // The element becomes nodeType 1 with its attributes, qualified name, prefix, local name
        // and namespace URI. The xmlns declaration does not appear among the attributes. The
        // &quot; entities are unescaped and then escaped again for JSON, and the text child is
        // trimmed from " hi " to "hi".
        assertEquals("{\"nodeType\":\"1\",\"attributes\":{\"id\":\"say \\\"1\\\"\"},\"children\":[{\"nodeType\":\"3\",\"text\":\"hi\"}],"
                + "\"name\":\"a:item\",\"prefix\":\"a\",\"localName\":\"item\",\"namespace\":\"urn:a\"}",
                JniShell.xmlStr2JsonStr("<a:item xmlns:a=\"urn:a\" id=\"say &quot;1&quot;\"> hi </a:item>"));
        // Text that does not parse as XML gives null.
        assertNull(JniShell.xmlStr2JsonStr("not xml"));

        // Registers MediaProvider under authority "media", so the content URI below is answered by
        // its query.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        assertEquals("/sdcard/p.png", FileUtil.getPathFromUri(activity, Uri.parse("content://media/external/images/media/5")));
    }

    /** A media store holding one image, as a gallery answers a content URI. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query with one row holding the path, under whatever column names were
         * asked for.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/p.png"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void fileToolRules() throws Exception {
        File dir = tmp.newFolder("tree");
        File inner = new File(dir, "a/b/c.txt");
        // Creates a/b inside the temp folder so that c.txt can be written there.
        FileTool.createFileParentDir(inner.getAbsolutePath());
        FileUtil.writeFile(inner, "c");
        File other = new File(dir, "d.txt");
        FileUtil.writeFile(other, "d");
        // Renaming onto an existing file replaces it. The second rename fails because the source
        // no longer exists.
        assertTrue(FileTool.renameFile(inner.getAbsolutePath(), other.getAbsolutePath()));
        assertEquals("c", FileUtil.readFile(other));
        assertFalse(FileTool.renameFile(inner.getAbsolutePath(), other.getAbsolutePath()));
        // The extension is the text after the dot, so a name ending in a dot gives "".
        assertEquals("png", FileTool.getExtensionName("x/a.png"));
        assertEquals("", FileTool.getExtensionName("a."));
        // A ".." path segment makes the parent invalid, while ".." inside a name such as "..y.txt"
        // does not.
        assertFalse(FileTool.checkFileParentIsValid("x/../y.txt"));
        assertTrue(FileTool.checkFileParentIsValid("x/..y.txt"));
        // Deletes the folder with its whole tree, the renamed file included.
        assertTrue(FileTool.DeleteFolder(dir.getAbsolutePath()));
        assertFalse(dir.exists());
    }

    @Test
    public void unzipWritesFilesAndTellsEngine() throws Exception {
        startEngine();
        // The zip holds an explicit "dir/" directory entry besides the file.
        File zip = zip(tmp.newFile("g.zip"), "dir/", "", "dir/a.txt", "A");
        File out = new File(tmp.getRoot(), "out");
        EGTZipUtil.unzipFile(zip.getAbsolutePath(), out.getAbsolutePath());
        // Completion reaches the engine asynchronously, so the test waits up to 5000 ms for it.
        assertEquals("nativeNotifyUnzipResult(" + zip + ", true, true)", EngineRecord.await("nativeNotifyUnzipResult", 5000));
        assertEquals("nativeNotifyUnzipStep(" + zip + ", dir/a.txt)", EngineRecord.lines().get(2));
        assertEquals("A", FileUtil.readFile(new File(out, "dir/a.txt")));
    }

    @Test
    public void failedUnzipIsReportedAsFailure() throws Exception {
        startEngine();
        // An entry named "../evil.txt" would resolve outside the output folder.
        File zip = zip(tmp.newFile("evil.zip"), "../evil.txt", "E");
        EGTZipUtil util = new EGTZipUtil();
        util.setListener(new EGTZipUtil.DefaultUnzipListener());
        // The listener-based unzip throws IOException for that entry. The engine then gets exactly
        // one result, with success and finished both false.
        assertThrows(IOException.class, () -> util.unzip(zip.getAbsolutePath(), new File(tmp.getRoot(), "out").getAbsolutePath()));
        assertEquals(List.of("nativeNotifyUnzipResult(" + zip + ", false, false)"),
                EngineRecord.lines().stream().filter(line -> line.startsWith("nativeNotifyUnzipResult")).collect(Collectors.toList()));
        // Nothing was written next to the output folder.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
