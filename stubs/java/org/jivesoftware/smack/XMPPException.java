// Stands in for smack's XMPPException: a failed XMPP operation (stream errors read "stream:error (condition)").
package org.jivesoftware.smack;

public class XMPPException extends Exception {
    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }
}
