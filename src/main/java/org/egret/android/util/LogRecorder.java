package org.egret.android.util;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the latest log lines in memory for EgretContext; flush writes them to runtime.log in the
 * directory set with setDirectory.
 */
public class LogRecorder {
    /**
     * Once full, the oldest line is dropped for each new one.
     */
    static final int MAX_LINES = 500;
    static final String FILE_NAME = "runtime.log";

    private final ArrayList<String> lines = new ArrayList<>();
    private File directory;

    public synchronized void write(String msg, int level) {
        if (lines.size() >= MAX_LINES) {
            lines.remove(0);
        }
        // Kept as "<level> <msg>", so the level is part of what describe matches.
        lines.add(level + " " + msg);
    }

    public synchronized String getContent() {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    public synchronized void setDirectory(File directory) {
        this.directory = directory;
    }

    public synchronized void flush() {
        // Creates the directory when missing, then rewrites the whole file with the kept lines.
        // Does nothing without a directory or when it cannot be made.
        if (directory != null && (directory.isDirectory() || directory.mkdirs())) {
            FileUtil.writeFile(new File(directory, FILE_NAME), getContent());
        }
    }

    /**
     * Afterwards flush writes nothing until a directory is set again.
     */
    public synchronized void close() {
        lines.clear();
        directory = null;
    }

    /**
     * The last kept line that names the given function, or "" when none does.
     */
    public synchronized String describe(String name) {
        // Searches newest first; a null name matches nothing.
        for (int i = lines.size() - 1; name != null && i >= 0; i--) {
            if (lines.get(i).contains(name)) {
                return lines.get(i);
            }
        }
        return "";
    }
}
