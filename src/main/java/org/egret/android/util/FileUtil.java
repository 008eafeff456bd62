/*
 * File helpers for the runtime. It resolves a content Uri to a filesystem path through MediaStore,
 * reads and writes whole text files, closes streams without throwing, copies streams, and lists
 * every file beneath a directory. listFilePaths and collectFiles share the static fileList:
 * listFilePaths clears it, fills it by recursion, and converts it to paths relative to the root.
 */
package org.egret.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.egret.egretframeworknative.EgretContext;

public class FileUtil {

    /**
     * Shared scratch list. It is only filled inside the synchronized listFilePaths, which keeps
     * concurrent listings from mixing entries.
     */
    private static ArrayList fileList = new ArrayList();

    /**获取本地文件路径 */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathFromUri(Context context, Uri uri) {
        String imagePath = null;
        int api = Build.VERSION_CODES.CUPCAKE;
        try {
            api = Build.VERSION.SDK_INT;
        }catch (NumberFormatException ne){
        }
        // There are three branches: KitKat document URIs, Honeycomb through Honeycomb MR2 via
        // CursorLoader, and a direct query for everything else.
        if (api >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // android os above 4.4; other content URIs are queried directly, as on older versions
            String wholeID = DocumentsContract.getDocumentId(uri);
            // Takes the text after the first colon as the row id; for example, "image:42" gives
            // "42". Without a colon, indexOf is -1 and the whole id is used.
            String id = wholeID.substring(wholeID.indexOf(':') + 1);

            String[] column = { MediaStore.Images.Media.DATA };

            // The id is always looked up in the external images table. A missing row yields an
            // empty string rather than null.
            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, "_id=?", new String[] { id }, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(columnIndex);
            } else {
                imagePath = "";
            }
            cursor.close();
        } else if (api <= Build.VERSION_CODES.HONEYCOMB_MR2 && api >= Build.VERSION_CODES.HONEYCOMB) {
            String[] projection = { MediaStore.Images.Media.DATA };
            CursorLoader cursorLoader = new CursorLoader(context, uri, projection, null, null, null);
            // loadInBackground runs synchronously on the calling thread here. A null cursor leaves
            // the result null.
            Cursor cursor = cursorLoader.loadInBackground();
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(columnIndex);
                cursor.close();
            }

        } else {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            imagePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return imagePath;
    }

    /**
     * Joins lines without their terminators, so "a\nb" reads as "ab". Any failure, including a
     * missing file, returns null.
     */
    public static String readFile(File f) {
        BufferedReader br = null;
        FileReader fr = null;
        try {
            fr = new FileReader(f);
            br = new BufferedReader(fr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(br);
            closeQuietly(fr);
        }
    }

    /**
     * Close failures are logged through EgretContext instead of thrown, so cleanup in finally
     * blocks cannot raise.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                EgretContext.error("FileUtil", e.getMessage());
            }
        }
    }

    public static boolean renameFile(File from, File to) {
        if (from == null || to == null) {
            return false;
        }
        return from.renameTo(to);
    }

    /**
     * Overwrites localFile with content and returns false only on IOException.
     */
    public static boolean writeFile(File localFile, String content) {
        FileWriter fr = null;
        BufferedWriter bw = null;
        boolean result = true;

        try {
            fr = new FileWriter(localFile);
            bw = new BufferedWriter(fr);
            bw.write(content);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            closeQuietly(bw);
            closeQuietly(fr);
        }
        return result;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It does not close either stream, and
     * returns true unless an IOException escapes.
     */
    public static boolean copyStream(InputStream inStream, OutputStream outStream)
            throws IOException {
        int len = 0;
        byte[] buffer = new byte[1024];

        while ((len = inStream.read(buffer, 0, 1024)) > 0) {
            outStream.write(buffer, 0, len);
        }
        return true;
    }

    public synchronized static String[] listFilePaths(String path) {
        fileList.clear();
        File file = new File(path);
        collectFiles(file);
        String[] result = new String[fileList.size()];
        // The extra one covers the separator. For example, path "/data/up" and file
        // "/data/up/js/main.js" give "js/main.js". This assumes path is already absolute and has
        // no trailing separator.
        int rootPathLen = path.length() + 1;
        for (int i = 0; i < fileList.size(); i++) {
            String filename = ((File) fileList.get(i)).getAbsolutePath();
            if (filename.length() > rootPathLen) {
                filename = filename.substring(rootPathLen);
                result[i] = filename;
            } else {
                // An entry no longer than the root, such as a root that is itself a file or an
                // empty directory, is listed as "".
                result[i] = "";
            }
        }
        return result;
    }

    /**
     * Depth-first walk. Plain files are added, directories recurse, and a directory that is empty
     * or whose listFiles returns null is added itself. A nonexistent path is not a directory, so
     * it is added as a single entry.
     */
    private static void collectFiles(File dir) {
        if (!dir.isDirectory()) {
            fileList.add(dir);
        } else {
            File[] listFile = dir.listFiles();
            if (listFile == null || listFile.length == 0) {
                fileList.add(dir);
            } else {
                for (File file : listFile) {
                    collectFiles(file);
                }
            }
        }
    }
}
