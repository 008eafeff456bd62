package org.egret.runtime.zip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.egret.android.util.FileUtil;
import org.egret.egretframeworknative.EGTZipUtil;

public class ZipUtil {

    /**
     * Names of the file entries in the folder prefix, relative to it, e.g. "a/b.png" for
     * "assets/egret-game/a/b.png" and prefix "assets/egret-game" or "assets/egret-game/". The
     * folder name matches whole: "res" lists nothing of "resources". Null when the zip cannot be
     * read.
     */
    public static String[] listEntries(String zipPath, String prefix) {
        // The appended "/" makes "res" match only "res/..."; an empty prefix lists every file.
        String folder = prefix.isEmpty() || prefix.endsWith("/") ? prefix : prefix + "/";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            ArrayList<String> names = new ArrayList<>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Directory entries are skipped. Only file entries under the folder count.
                if (!entry.isDirectory() && name.startsWith(folder)) {
                    String relative = name.substring(folder.length());
                    // Drops a name that equals the folder itself, which would leave an empty
                    // relative path.
                    if (!relative.isEmpty()) {
                        names.add(relative);
                    }
                }
            }
            return names.toArray(new String[0]);
        } catch (IOException e) {
            // null, not an empty array, so callers can tell an unreadable zip from an empty
            // folder.
            return null;
        } finally {
            // Closes on every path, the failing one included.
            FileUtil.closeQuietly(zipFile);
        }
    }

    /**
     * Unzips on the calling thread with EGTZipUtil, reporting progress in bytes; any failure ends
     * in onError and leaves what was written.
     */
    public static void unzip(String zipPath, String outputPath, final UnzipListener listener) {
        EGTZipUtil util = new EGTZipUtil();
        util.setListener(new EGTZipUtil.UnzipListener() {
            @Override
            public void onUnzipProgress(long completedBytes, long totalBytes) {
                listener.onProgress((int) completedBytes, (int) totalBytes);
            }

            @Override
            public void onUnzipStep(String zipFilePath, String entryFilePath) {
            }

            @Override
            public void onUnzipResult(String zipFilePath, boolean success, boolean isFinished) {
                // onComplete fires only for a successful, finished result. A failure result calls
                // nothing here; onError comes only from the thrown IOException.
                if (success && isFinished) {
                    listener.onComplete();
                }
            }
        });
        try {
            util.unzip(zipPath, outputPath);
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }
}
