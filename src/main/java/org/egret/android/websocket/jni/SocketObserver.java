/*
 * Receives events for one session's connection and forwards each to a JniShell java_ method,
 * tagged with the session's connection id. Text arrives as a string message, while binary and raw
 * text both go out as byte messages. Each close notification becomes a close code, a log line or
 * an error.
 */
package org.egret.android.websocket.jni;

import org.egret.egretframeworknative.EgretContext;
import org.egret.runtime.thirdparty.de.tavendo.autobahn.WebSocket;

class SocketObserver implements WebSocket.WebSocketConnectionObserver
{
    final SocketSession owner;

    SocketObserver(SocketSession owner)
    {
        this.owner = owner;
    }

    public void onOpen()
    {
        EgretContext.debug("WebSocketTest", "onOpen");
        JniShell.java_websocket_onopen(owner.connectionId);
    }

    public void onTextMessage(String message)
    {
        EgretContext.debug("WebSocketTest", "onTextMessage");
        JniShell.java_websocket_onmessage(owner.connectionId, message);
    }

    public void onClose(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code, String reason)
    {
        String content = reason;

        // A null reason becomes empty so the close task always carries a string.
        if (content == null)
            content = "";

        EgretContext.debug("WebSocketTest", "onClose code=" + code + ";reason=" + reason);
        // NORMAL is reported as close code 0 and CONNECTION_LOST as 1. RECONNECT is only logged,
        // and any other notification goes out as an error whose text is the constant's name.
        switch (code)
        {
        case NORMAL:
            JniShell.java_websocket_onclose(this.owner.connectionId, 0, content);
            break;
        case CONNECTION_LOST:
            JniShell.java_websocket_onclose(this.owner.connectionId, 1, content);
            break;
        case RECONNECT:
            EgretContext.debug("WebSocketTest", "onClose ConnectionHandler.CLOSE_RECONNECT ");
            break;
        default:
            JniShell.java_websocket_onerror(this.owner.connectionId, "" + code.name());
            break;
        }
    }

    public void onBinaryMessage(byte[] data)
    {
        JniShell.java_websocket_onmessage(owner.connectionId, data);
    }

    public void onRawTextMessage(byte[] data)
    {
        EgretContext.debug("WebSocketTest", "onRawTextMessage");
        // Raw text arrives as bytes, so it reaches the engine through the binary message path.
        JniShell.java_websocket_onmessage(owner.connectionId, data);
    }
}
