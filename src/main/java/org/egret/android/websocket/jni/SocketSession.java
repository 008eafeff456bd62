/*
 * Wraps one WebSocket connection together with the connection id the engine uses for it. The
 * connection object is created in the constructor. connect builds a SocketObserver to receive
 * events and starts connecting, while sendText, sendBinary and close forward straight to the
 * connection.
 */
package org.egret.android.websocket.jni;

import java.net.URI;

import org.egret.runtime.thirdparty.de.tavendo.autobahn.WebSocket;
import org.egret.runtime.thirdparty.de.tavendo.autobahn.WebSocketConnection;
import org.egret.runtime.thirdparty.de.tavendo.autobahn.WebSocketException;
import org.json.JSONObject;

public class SocketSession
{
    private WebSocketConnection connection;
    private WebSocket.WebSocketConnectionObserver observer;
    int connectionId;

    public SocketSession(int connectionId)
    {
        this.connectionId = connectionId;
        connection = new WebSocketConnection();
    }

    public int getConnectionId()
    {
        return connectionId;
    }

    public void connect(String url)
    {
        observer = new SocketObserver(this);

        try
        {
            connection.connect(new URI(url), observer);
        }
        catch (WebSocketException e)
        {
            // A failure to start, including a malformed URL rejected by the URI constructor in the
            // next catch, is reported as JSON text. It has code 999999 and the quoted exception
            // message, as {"code":999999,"reason":"..."}.
            JniShell.java_websocket_onerror(connectionId, "{\"code\":999999,\"reason\":" + JSONObject.quote(e.getMessage()) + "}");
        }
        catch (Exception e)
        {
            JniShell.java_websocket_onerror(connectionId, "{\"code\":999999,\"reason\":" + JSONObject.quote(e.getMessage()) + "}");
        }

    }

    public void sendBinary(byte[] msg)
    {
        connection.sendBinaryMessage(msg);
    }

    public void close()
    {
        connection.disconnect();
    }

    public void sendText(String msg)
    {
        connection.sendTextMessage(msg);
    }
}
