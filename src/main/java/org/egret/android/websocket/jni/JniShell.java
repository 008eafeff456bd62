/*
 * Links native engine code with the Java WebSocket sessions in both directions, keyed by an
 * integer connection id. Socket observers call the java_ methods, and each wraps its arguments in
 * a task whose run calls the matching native method. The engine calls the websocket_ open, send
 * and close methods, which forward to the WebSocketManager.
 */
package org.egret.android.websocket.jni;

import org.egret.egretframeworknative.EgretContext;

/**
 * Inbound events are queued to the engine through EgretContext rather than calling native code on
 * the socket thread; outbound calls are dropped when the "websocket" service is missing.
 */
public class JniShell {

    public static native void websocket_onopen(int connectionId);

    public static native void websocket_onerror(int connectionId, String error);

    public static native void websocket_onmessage(int connectionId, String message);

    public static native void websocket_onmessage(int connectionId, byte[] message);

    public static native void websocket_onclose(int connectionId, int code, String reason);

    public static void java_websocket_onopen(int connectionId) {
        EgretContext.post(new OpenTask(connectionId));
    }

    public static void java_websocket_onerror(int connectionId, String error) {
        EgretContext.post(new ErrorTask(connectionId, error));
    }

    public static void java_websocket_onmessage(int connectionId, String message) {
        EgretContext.post(new MessageTask(connectionId, message));
    }

    public static void java_websocket_onmessage(int connectionId, byte[] message) {
        EgretContext.post(new BinaryMessageTask(connectionId, message));
    }

    public static void java_websocket_onclose(int connectionId, int code, String reason) {
        EgretContext.post(new CloseTask(connectionId, code, reason));
    }

    /**
     * Returns before any connection exists. The session is created later by a task on the UI
     * thread, and the outcome arrives through java_websocket_onopen or java_websocket_onerror.
     */
    public static void websocket_open(int connectionId, String url) {

        // Looked up on every call rather than cached, so a manager registered after startup is
        // still found.
        WebSocketManager mgr = (WebSocketManager) EgretContext.get("websocket");
        if (mgr != null) {
            mgr.openSession(connectionId, url);
        }
    }

    public static void websocket_send(int connectionId, String msg) {
        WebSocketManager mgr = (WebSocketManager) EgretContext.get("websocket");
        if (mgr != null) {
            mgr.sendText(connectionId, msg);
        }

    }

    public static void websocket_send(int connectionId, byte[] msg) {
        WebSocketManager mgr = (WebSocketManager) EgretContext.get("websocket");
        if (mgr != null) {
            mgr.sendBinary(connectionId, msg);
        }

    }

    public static void websocket_close(int connectionId) {
        WebSocketManager mgr = (WebSocketManager) EgretContext.get("websocket");
        if (mgr != null) {
            mgr.closeSession(connectionId);
        }
    }
}
