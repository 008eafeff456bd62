/*
 * Stand-in for the websocket client the runtime imports (see WebSocket.java).
 */
package org.egret.runtime.thirdparty.de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
