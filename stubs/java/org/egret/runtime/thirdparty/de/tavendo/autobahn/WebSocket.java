/*
 * Stand-in for the websocket client the runtime imports, which no registry serves: written for
 * this project from its callers, with the socket work handed to Java-WebSocket.
 */
package org.egret.runtime.thirdparty.de.tavendo.autobahn;

import java.net.URI;

public interface WebSocket {

    interface WebSocketConnectionObserver {
        /**
         * Why a connection closed: NORMAL on a clean close, CANNOT_CONNECT when it never opened,
         * CONNECTION_LOST when it broke, PROTOCOL_ERROR on a protocol close; RECONNECT is not
         * produced, as this client does not reconnect.
         */
        enum WebSocketCloseNotification {
            NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, RECONNECT
        }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }

    void connect(URI uri, WebSocketConnectionObserver observer) throws WebSocketException;

    void disconnect();

    void sendTextMessage(String payload);

    void sendBinaryMessage(byte[] payload);
}
