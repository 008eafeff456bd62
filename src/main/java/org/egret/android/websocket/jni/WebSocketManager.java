/*
 * Tracks SocketSession objects by connection id and routes engine requests to them. openSession
 * hands creation and connecting to a task on the UI thread, so a session is findable only after
 * that task runs. Sends and closes for an unknown id do nothing.
 */
package org.egret.android.websocket.jni;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.egretframeworknative.engine.EgretNativeUI;

/**
 * Sessions are added on the UI thread by ConnectTask but read here on the caller's thread, so the
 * list is a thread-safe one.
 */
public class WebSocketManager
{
    List sessions = new CopyOnWriteArrayList();

    /**
     * Linear scan returning the first match. If the same id is opened twice, the later session
     * cannot be reached by id.
     */
    private SocketSession findSession(int connectionId)
    {
        for(SocketSession session : (List<SocketSession>)sessions)
        {
            if(session.getConnectionId() == connectionId)
            {
                return session;
            }
        }

        return null;
    }

    public void closeAll()
    {
        for (SocketSession session : (List<SocketSession>) sessions)
        {
            session.close();
        }

        // Clears after closing each session, but a session added afterwards by a pending
        // ConnectTask stays in the list.
        sessions.clear();
    }

    public void closeSession(int connectionId)
    {
        SocketSession session = findSession(connectionId);

        if (session != null)
        {
            session.close();
            sessions.remove(session);
        }
    }

    public void openSession(int connectionId, String url)
    {
        EgretNativeUI.runOnUIThread(new ConnectTask(this, connectionId, url));
    }

    public void sendBinary(int connectionId, byte[] msg)
    {
        SocketSession session = findSession(connectionId);

        if (session != null)
        {
            session.sendBinary(msg);
        }
    }

    public void sendText(int connectionId, String msg)
    {
        SocketSession session = findSession(connectionId);

        if (session != null)
        {
            session.sendText(msg);
        }
    }

}
