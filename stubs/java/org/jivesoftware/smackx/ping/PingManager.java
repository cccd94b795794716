// Stands in for the modified smack's PingManager: pings the server (XEP-0199) at a set interval and reports a missing answer as a broken connection.
package org.jivesoftware.smackx.ping;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class PingManager {
    private static final Map<XMPPConnection, PingManager> INSTANCES = new WeakHashMap<XMPPConnection, PingManager>();

    private final XMPPConnection connection;
    private Timer timer;

    public static synchronized PingManager getInstanceFor(XMPPConnection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /**
     * Pings that the server sends get no answer from this stub, while smack's PingManager
     * registers a listener that answers each incoming ping with a result.
     */
    private PingManager(final XMPPConnection connection) {
        this.connection = connection;
        connection.addConnectionListener(new ConnectionListener() {
            public void connectionClosed() {
                setPingIntervall(0);
                synchronized (PingManager.class) {
                    INSTANCES.remove(connection);
                }
            }

            public void connectionClosedOnError(Exception e) {
            }

            public void reconnectingIn(int seconds) {
            }

            public void reconnectionSuccessful() {
            }

            public void reconnectionFailed(Exception e) {
            }
        });
    }

    /** Pings every that many seconds while logged in; 0 stops. */
    public synchronized void setPingIntervall(int seconds) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (seconds > 0) {
            timer = new Timer("XMPP ping", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (connection.isAuthenticated()) {
                        pingMyServer();
                    }
                }
            }, seconds * 1000L, seconds * 1000L);
        }
    }

    /** True when the server answers a ping in time; a logged-in connection that gets no answer is closed as broken. */
    public boolean pingMyServer() {
        if (!connection.isAuthenticated()) {
            return false;
        }
        IQ ping = new IQ(IQ.Type.GET, "<ping xmlns=\"urn:xmpp:ping\"/>");
        ping.setTo(connection.getServiceName());
        try {
            if (connection.sendAndWait(ping, new PacketIDFilter(ping.getPacketID())) != null) {
                return true;
            }
        } catch (IllegalStateException e) {
            return false;
        }
        connection.notifyConnectionError(new XMPPException("ping timeout"));
        return false;
    }
}
