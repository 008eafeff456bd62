/*
 * Stand-in for the websocket client the runtime imports (see WebSocket.java): one connection,
 * over Java-WebSocket's client.
 */
package org.egret.runtime.thirdparty.de.tavendo.autobahn;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection implements WebSocket {
    private WebSocketClient client;

    @Override
    public void connect(URI uri, final WebSocketConnectionObserver observer) throws WebSocketException {
        String scheme = uri.getScheme();
        if (!"ws".equals(scheme) && !"wss".equals(scheme)) {
            throw new WebSocketException("unsupported scheme: " + scheme);
        }
        client = new WebSocketClient(uri) {
            private boolean opened = false;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                observer.onOpen();
            }

            @Override
            public void onMessage(String message) {
                observer.onTextMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                observer.onBinaryMessage(payload);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                WebSocketConnectionObserver.WebSocketCloseNotification notification;
                if (!opened) {
                    notification = WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT;
                } else if (code == CloseFrame.NORMAL || code == CloseFrame.GOING_AWAY) {
                    notification = WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL;
                } else if (code == CloseFrame.PROTOCOL_ERROR) {
                    notification = WebSocketConnectionObserver.WebSocketCloseNotification.PROTOCOL_ERROR;
                } else {
                    notification = WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST;
                }
                observer.onClose(notification, reason);
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows and reports the outcome.
            }
        };
        client.connect();
    }

    @Override
    public void disconnect() {
        if (client != null) {
            client.close();
        }
    }

    /**
     * Messages sent while the connection is not open are dropped.
     */
    @Override
    public void sendTextMessage(String payload) {
        if (client != null && client.isOpen()) {
            client.send(payload);
        }
    }

    @Override
    public void sendBinaryMessage(byte[] payload) {
        if (client != null && client.isOpen()) {
            client.send(payload);
        }
    }
}
