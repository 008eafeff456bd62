package org.egret.runtime.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.egret.android.util.FileUtil;

public class ZipUtil {

    /**
     * Names of the file entries under prefix, relative to it, e.g. "a/b.png" for
     * "assets/egret-game/a/b.png" and prefix "assets/egret-game/". Null when the zip cannot be
     * read.
     */
    public static String[] listEntries(String zipPath, String prefix) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            ArrayList<String> names = new ArrayList<>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith(prefix)) {
                    String relative = name.substring(prefix.length());
                    if (relative.startsWith("/")) {
                        relative = relative.substring(1);
                    }
                    if (!relative.isEmpty()) {
                        names.add(relative);
                    }
                }
            }
            return names.toArray(new String[0]);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtil.closeQuietly(zipFile);
        }
    }

    /**
     * Unzips on the calling thread, reporting progress by entry count; any failure ends in
     * onError and leaves what was written.
     */
    public static void unzip(String zipPath, String outputPath, UnzipListener listener) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            File outputDir = new File(outputPath);
            String root = outputDir.getCanonicalPath() + File.separator;
            int total = zipFile.size();
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outputDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry is outside of the output directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        FileUtil.copyStream(in, out);
                    } finally {
                        FileUtil.closeQuietly(in);
                        FileUtil.closeQuietly(out);
                    }
                }
                listener.onProgress(++done, total);
            }
        } catch (IOException e) {
            listener.onError(e.toString());
            return;
        } finally {
            FileUtil.closeQuietly(zipFile);
        }
        listener.onComplete();
    }
}
