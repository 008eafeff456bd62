/*
 * Listener classes whose public methods each append one short text to a public got list, so tests
 * can check which callbacks fired and with what arguments. Engine records exit, script errors,
 * crashes and runtime errors; LoadingView, itself a View, records game zip update progress,
 * success and error.
 */
package org.egret;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What a launcher hands the engine: public classes with the methods it looks up by name, keeping
 * what they got.
 */
public final class Listeners {
    private Listeners() {
    }

    public static class Engine {
        public final List<String> got = new ArrayList<>();

        public void onEngineExit() {
            got.add("exit");
        }

        public void onJsError(String file, int line, String message) {
            got.add("js " + file + ":" + line + " " + message);
        }

        public void onGameCrash(String message) {
            got.add("crash " + message);
        }

        /**
         * Only the message is recorded here, so a check sees "runtime message" without the file or
         * line.
         */
        public void onRuntimeError(String file, int line, String message) {
            got.add("runtime " + message);
        }
    }

    public static class LoadingView extends View {
        public final List<String> got = new ArrayList<>();

        public LoadingView(Context context) {
            super(context);
        }

        public void onGameZipUpdateProgress(float percent) {
            got.add("progress " + percent);
        }

        public void onGameZipUpdateSuccess() {
            got.add("success");
        }

        public void onGameZipUpdateError() {
            got.add("error");
        }
    }
}
