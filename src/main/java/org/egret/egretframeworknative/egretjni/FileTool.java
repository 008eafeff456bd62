/*
 * Static file helpers for the engine. setAssetManager stores the Context's AssetManager, also
 * passing it to native code, and keeps a weak Context that getWritablePath uses. The other methods
 * wrap java.io.File to delete, rename, create parent folders, read an extension, check a path for
 * "..", and find external storage. All state is static, so getAssetManager and getWritablePath
 * return null until setAssetManager has run. Most failures come back as false, null, or a log
 * line.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.egret.egretframeworknative.EgretContext;

public class FileTool {

    private static final String LOG_TAG = "FileTool";
    private static AssetManager assetManager = null;
    /**
     * Shared result slot for DeleteFolder and its helpers; each call resets or overwrites it
     * before returning it.
     */
    private static boolean flag = false;
    private static WeakReference<Context> contextRef;
    /**
     * Cached by the first getSDPath call that finds storage mounted; later calls return it without
     * checking the mount state again.
     */
    private static File sdPath = null;

    public static void setAssetManager(Context context) {
        AssetManager am = context.getAssets();
        contextRef = new WeakReference<>(context);
        EgretContext.info(LOG_TAG, "setAssetManager: " + am.toString());
        assetManager = am;
        nativeSetAssetManager(am);
    }

    /** Handle to the application asset manager. */
    public static AssetManager getAssetManager() {
        return assetManager;
    }

    public static String getSDPath() {
        if (sdPath == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sdPath = Environment.getExternalStorageDirectory();
            } else {
                EgretContext.warn(LOG_TAG, "Warring:there is no SD card");
                // Null when storage is unmounted and no path is cached yet.
                return null;
            }
        }
        return sdPath.toString();
    }

    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        // A missing path or a directory is skipped silently; only a failed delete of an existing
        // file is logged.
        if (file.exists() && file.isFile() && !file.delete()) {
            EgretContext.error(LOG_TAG, "deleteFile faild ! file = " + fileName);
        }
    }

    public static boolean renameFile(String oldName, String newName) {
        File oldFile = new File(oldName);
        File newFile = new File(newName);
        // Deletes any file at the target first, only when there is a source file to replace it;
        // if the target is a directory, newFile.exists() stays true and the method returns false.
        if (oldFile.isFile() && newFile.exists() && newFile.isFile()) {
            newFile.delete();
        }
        // Reached with a source file and no remaining target; renameTo's own result becomes the
        // method's result.
        if (oldFile.exists() && oldFile.isFile() && !newFile.exists()) {
            return oldFile.renameTo(new File(newName));
        }
        return false;
    }

    /** Delete a folder and all its content or a single file */
    public static boolean DeleteFolder(String filePath) {
        // Returns false for a missing path; otherwise it dispatches on whether the path is a file
        // or a directory.
        flag = false;
        File file = new File(filePath);
        if (!file.exists()) {
            return flag;
        } else {
            if (file.isFile()) {
                return deleteSingleFile(filePath);
            } else {
                return deleteDirectory(filePath);
            }
        }
    }

    private static boolean deleteSingleFile(String filePath) {
        flag = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    private static boolean deleteDirectory(String filePath) {
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        // Depth-first: children are deleted before their directory, because File.delete removes
        // only empty directories. The first failure stops the walk, and whatever was already
        // deleted stays deleted.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }

        if (!flag) return false;

        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static void createFileParentDir(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            // A path ending in "/" names a directory to create in full; otherwise only the parent
            // is made, so "a/b/c.txt" creates "a/b".
            if (filePath.endsWith("/")) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
            }

        }
    }

    private static String encodeFilePath(String path) {
        try {
            // UTF-8 is always supported, so the catch is not expected to run. Encoding turns "/"
            // into "%2F" and spaces into "+", which flattens a whole path into one name.
            return URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getExtensionName(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int dot = fileName.lastIndexOf('.');
            // Needs a dot with at least one character after it: "a.png" gives "png", while "a."
            // and "png" give an empty string and a warning.
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                return fileName.substring(dot + 1);
            }
        }
        EgretContext.warn(LOG_TAG, "getExtensionName : no extension name finded. fileName=" + fileName);
        return "";
    }

    public static String getWritablePath() {
        // Null before setAssetManager has run, or once the Context has been collected.
        return contextRef != null && contextRef.get() != null ? contextRef.get().getFilesDir().getAbsolutePath() : null;
    }

    public static boolean checkFileParentIsValid(String filePath) {
        String forbiddenPath = "..";
        File file = new File(filePath);
        String fileName = file.getName();
        // Only the text before the final name is checked. "a/../b.txt" has parent "a/../" and
        // fails, while "v1..2.txt" passes because the name itself is not checked.
        String parentPath = filePath.substring(0, filePath.lastIndexOf(fileName));
        return !parentPath.contains(forbiddenPath);
    }

    public static native void nativeSetAssetManager(AssetManager assetManager);
}
