package org.egret.android.websocket.jni;

import java.util.ArrayList;

import org.egret.egretframeworknative.engine.EgretNativeUI;

/**
 * Sessions are added on the UI thread by ConnectTask but read here on the caller's thread, and the
 * list is not synchronized.
 */
public class WebSocketManager
{
    ArrayList sessions = new ArrayList();

    /**
     * Linear scan returns the first session with a matching id, or null.
     */
    private SocketSession findSession(int connectionId)
    {
        for(SocketSession session : (ArrayList<SocketSession>)sessions)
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
        for (SocketSession session : (ArrayList<SocketSession>) sessions)
        {
            session.close();
        }

        // Cleared after closing so no session is reachable once closed.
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
        // The session exists only after the UI thread runs this task.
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
