// Stands in for smack's ConnectionListener: told when the connection closes, fails, and is re-established.
package org.jivesoftware.smack;

public interface ConnectionListener {
    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
