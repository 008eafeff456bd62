/*
 * Creates a session for the connection id, starts connecting it to the URL and registers it with
 * the manager.
 */
package org.egret.android.websocket.jni;

class ConnectTask implements Runnable {
    final int connectionId;
    final String url;
    final WebSocketManager owner;

    ConnectTask(WebSocketManager owner, int connectionId, String url)
    {
        this.owner = owner;
        this.connectionId = connectionId;
        this.url = url;
    }

    public void run() {
        SocketSession session = new SocketSession(connectionId);
        session.connect(url);
        // Until this add, sends and closes for the id find no session and are ignored.
        owner.sessions.add(session);
    }
}
