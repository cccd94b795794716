// Stands in for smack's OfflineMessageInfo: the XEP-0013 mark (http://jabber.org/protocol/offline) of a message fetched from offline storage.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class OfflineMessageInfo implements PacketExtension {
    public static final String NAMESPACE = "http://jabber.org/protocol/offline";
    private final String node;

    public OfflineMessageInfo(String node) {
        this.node = node;
    }

    /** The server's key of the stored message, used to delete it. */
    public String getNode() {
        return node;
    }

    public String getElementName() {
        return "offline";
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public String toXML() {
        return "<offline xmlns=\"" + NAMESPACE + "\"><item node=\"" + Packet.escape(node) + "\"/></offline>";
    }
}
