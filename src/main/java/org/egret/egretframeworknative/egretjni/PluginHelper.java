/*
 * Relays string messages between Java plugins and the script side. postInfoToJS wraps a string in
 * a PostInfoRunnable and queues it on the GL view's event queue, dropping it when no GL2JNIView
 * instance exists. reciveInfoFromJS hands each incoming string to every registered listener, in
 * the order they were added. Listeners live in one static list, and adding one that is already
 * there does nothing.
 */
package org.egret.egretframeworknative.egretjni;

import java.util.ArrayList;

import org.egret.egretframeworknative.GL2JNIView;

public class PluginHelper {
    private static final String LOG_TAG = "PluginHelper";
    private static ArrayList<PluginListener> listeners = new ArrayList<>();

    public interface PluginListener {
        void onInfoReceived(String info);
    }

    public static void addPluginLlistener(PluginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removePluginLlistener(PluginListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static void removeAllPluginLlistener() {
        listeners.clear();
    }

    public static void postInfoToJS(String info) {
        if (GL2JNIView.instance != null) {
            GL2JNIView.instance.queueEvent(new PostInfoRunnable(info));
        }
    }

    public static void reciveInfoFromJS(String info) {
        // Iterates the live list, so a listener must not add or remove listeners from inside
        // onInfoReceived.
        for (PluginListener listener : listeners) {
            listener.onInfoReceived(info);
        }
    }

    public static native void nativeRecivePluginInfo(String info);
}
