/*
 * Process-wide static facade over one singleton holding a string-keyed object registry, a log
 * level, a log recorder and a task executor. init must run before put, post, runPending,
 * pauseExecutor, stopExecutor or setLogLevel. The executor wrappers catch the NullPointerException
 * raised when the singleton is gone and log it instead. All logging funnels through log, which
 * prints through a per-level Logger and, while a context exists and the level passes the filter,
 * also writes to the recorder. dispose clears the registry values, flushes and closes the
 * recorder, and drops the singleton.
 */
package org.egret.egretframeworknative;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EgretContext {
    /**
     * Null until init and again after dispose.
     */
    private static EgretContext instance = null;

    /**
     * Ordered from least to most severe; log compares positions, so with Warn configured only Warn
     * and Error pass while Debug and Info are dropped.
     */
    private static enum LogLevel {
        All, Debug, Info, Warn, Error, Off
    }

    /**
     * Read by MyRenderer.startNewGame, which starts a game only while this is true.
     */
    public static Boolean debugEnabled = false;
    private File baseDir;
    /**
     * Backing map for get and put; dispose nulls each value but keeps the keys.
     */
    private HashMap objects = new HashMap();
    private org.egret.android.util.LogRecorder logStore = new org.egret.android.util.LogRecorder();
    private LogLevel logLevel;
    private org.egret.runtime.executor.TaskExecutor executor;

    private EgretContext() {
        // The default level All lets every message through until setLogLevel changes it.
        this.logLevel = LogLevel.All;
        this.executor = new org.egret.runtime.executor.TaskExecutor();
    }

    /**
     * Returns null with a warning when there is no context, the key is null or the key is absent;
     * a key mapped to null returns null without a warning.
     */
    public static synchronized Object get(String key) {
        Object object = null;
        if (instance == null || instance.objects == null || key == null || !instance.objects.containsKey(key)) {
            Log.w("EgretContext", "not found " + key);
        } else {
            object = instance.objects.get(key);
        }

        return object;
    }

    /**
     * Without a context the middle part is empty, e.g. "error load::bad"; otherwise the recorder's
     * description of func sits between the two colons.
     */
    public static String formatError(String func, String msg) {
        if (instance == null) {
            return "error " + func + "::" + msg;
        }

        return "error " + func + ":" + instance.logStore.describe(func) + ":" + msg;
    }

    public static void init() {
        instance = new EgretContext();
    }

    /**
     * Ignored before init, so neither the base directory nor the recorder directory is set then.
     */
    public static void setBaseDir(File baseDir) {
        if (instance != null && instance.logStore != null) {
            instance.baseDir = baseDir;
            instance.logStore.setDirectory(baseDir);
        }

    }

    /**
     * A missing context is logged instead of crashing, and the runnable is dropped.
     */
    public static void post(Runnable runnable) {
        try {
            instance.executor.post(runnable);
        } catch (NullPointerException e) {
            logDisposed();
        }
    }

    /**
     * Requires init to have run; otherwise instance is null and this throws NullPointerException.
     */
    public static void put(String key, Object object) {
        instance.objects.put(key, object);
    }

    private static void log(String tag, String msg, LogLevel logLevel, Logger logger) {
        // The tag is folded into the text because every printer is handed the fixed tag
        // "EgretContext".
        msg = tag + ":" + msg;
        // With no context the message is printed whatever its level, and nothing is recorded.
        if (instance == null) {
            logger.print("EgretContext", msg);
        } else if (instance.logLevel.compareTo(logLevel) <= 0) {
            logger.print("EgretContext", msg);
            if (instance.logStore != null) {
                // The recorder gets the level's ordinal, e.g. 3 for Warn.
                instance.logStore.write(msg, logLevel.ordinal());
            }
        }

    }

    /**
     * A second call does nothing because instance is already null; the recorder is flushed before
     * it is closed and then released.
     */
    public static void dispose() {
        if (instance != null) {
            if (instance.objects != null) {
                Set entries = instance.objects.entrySet();
                Iterator iterator = entries.iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    entry.setValue(null);
                }
            }

            instance.logStore.flush();
            instance.logStore.close();
            instance.logStore = null;
            instance = null;
        }
    }

    /**
     * Runnables queue on the view registered under "ui_handler", so they run on its GL thread;
     * with no such view the runnable is dropped after an error log.
     */
    public static void sendToGlThread(Runnable runnable) {
        GL2JNIView uiView = (GL2JNIView) get("ui_handler");
        if (uiView == null) {
            Log.e("EgretContext", "sendToGlThread uiView is null");
        } else {
            uiView.queueEvent(runnable);
        }
    }

    /**
     * Each level helper builds a fresh printer and delegates to log with its matching level.
     */
    public static void debug(String className, String msg) {
        DebugLogger debugLogger = new DebugLogger();
        log(className, msg, LogLevel.Debug, debugLogger);

    }

    public static void flush() {
        if (instance != null && instance.logStore != null) {
            instance.logStore.flush();
        }
    }

    public static void info(String className, String msg) {
        InfoLogger infoLogger = new InfoLogger();
        log(className, msg, LogLevel.Info, infoLogger);
    }

    /**
     * Null when the context or its recorder is gone.
     */
    public static String getLogContent() {
        return instance != null && instance.logStore != null ? instance.logStore.getContent() : null;
    }

    public static void warn(String className, String msg) {
        WarnLogger warnLogger = new WarnLogger();
        log(className, msg, LogLevel.Warn, warnLogger);
    }

    public static void runPending() {
        try {
            instance.executor.runPending();
        } catch (NullPointerException e) {
            logDisposed();
        }
    }

    public static void error(String className, String msg) {
        ErrorLogger errorLogger = new ErrorLogger();
        log(className, msg, LogLevel.Error, errorLogger);
    }

    public static void pauseExecutor() {
        try {
            instance.executor.pause();
        } catch (NullPointerException e) {
            logDisposed();
        }
    }

    /**
     * Returns false when no context exists.
     */
    public static boolean isExecuting() {
        boolean executing = false;

        try {
            if (instance != null) {
                executing = instance.executor.isExecuting();
            }
        } catch (NullPointerException e) {
            logDisposed();
        }
        return executing;
    }

    public static void stopExecutor() {
        try {
            instance.executor.stop();
        } catch (NullPointerException e) {
            logDisposed();
        }

    }

    private static void logDisposed() {
        Log.e("EgretContext", "Egret context is disposed!!!");
    }

    static interface Logger {
        void print(String tag, String msg);
    }

    /**
     * Values 1 to 5 select Debug to Off; 0, negatives and larger values fall back to All. Example:
     * 3 selects Warn, 9 selects All. Requires init to have run.
     */
    public static void setLogLevel(int level) {
        if (0 < level && level < LogLevel.values().length) {
            instance.logLevel = LogLevel.values()[level];
        } else {
            instance.logLevel = LogLevel.All;
        }

    }
}
