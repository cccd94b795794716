// Stands in for smack's ConnectionConfiguration: where an XMPPConnection connects (host, port, XMPP domain) and how.
package org.jivesoftware.smack;

public class ConnectionConfiguration {
    private final String host;
    private final int port;
    private final String serviceName;
    private boolean reconnectionAllowed = true;
    private boolean sendPresence = true;

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isReconnectionAllowed() {
        return reconnectionAllowed;
    }

    /** Whether a connection lost on an error logs in again by itself (not after a stream conflict). */
    public void setReconnectionAllowed(boolean reconnectionAllowed) {
        this.reconnectionAllowed = reconnectionAllowed;
    }

    public boolean isSendPresence() {
        return sendPresence;
    }

    /** Whether login sends the available presence itself. */
    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }
}
