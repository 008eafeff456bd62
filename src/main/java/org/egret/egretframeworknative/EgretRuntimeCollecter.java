package org.egret.egretframeworknative;

import android.content.Context;

/**
 * Holds the one runtime listener (the game engine) and relays crashes, exit and the engine's
 * reload notices to it; each notice does nothing while no listener is set.
 */
public class EgretRuntimeCollecter {
    public interface EgretRuntimeListener {
        void onEgretRuntimeCrash(Context context, String error);

        void onEgretRuntimeExit(Context context);

        void onReloadStart();

        void onReloadProgress(float percent);

        void onReloadComplete(boolean result);
    }

    /**
     * One listener per process; a later set replaces both listener and context, and null clears
     * them.
     */
    private static EgretRuntimeListener listener;
    private static Context context;

    public static synchronized void setEgretRuntimeListener(EgretRuntimeListener runtimeListener, Context runtimeContext) {
        listener = runtimeListener;
        context = runtimeContext;
    }

    public static synchronized boolean isListenerExists() {
        return listener != null;
    }

    /**
     * Listeners run while the class lock is held, so a set from another thread waits until the
     * notice returns.
     */
    public static synchronized void notifyEgretRuntimeWillExit() {
        if (listener != null) {
            listener.onEgretRuntimeExit(context);
        }
    }

    public static synchronized void notifyEgretRuntimeCrash(String crashInfo) {
        if (listener != null) {
            listener.onEgretRuntimeCrash(context, crashInfo);
        }
    }

    /**
     * Called by the engine while it reloads the game.
     */
    public static synchronized void notifyReloadProgress(float percent) {
        if (listener != null) {
            listener.onReloadProgress(percent);
        }
    }

    public static synchronized void notifyReloadComplete(boolean result) {
        if (listener != null) {
            listener.onReloadComplete(result);
        }
    }
}
