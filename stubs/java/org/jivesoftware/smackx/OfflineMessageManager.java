// Stands in for smack's OfflineMessageManager: the messages that reached the account while it was offline.
package org.jivesoftware.smackx;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;

/**
 * The server (prosody) has no XEP-0013 retrieval: it pushes the stored messages after the first
 * available presence, stamped with a delay from the server, and deletes them itself. The connection
 * keeps those for this manager; getMessages hands them over once a ping round trip shows that
 * everything pushed before has arrived. Such messages carry no OfflineMessageInfo, so nothing is
 * left to delete; deleteMessages sends the XEP-0013 removal for the nodes a server did name.
 */
public class OfflineMessageManager {
    private final XMPPConnection connection;

    public OfflineMessageManager(XMPPConnection connection) {
        this.connection = connection;
    }

    public Iterator<Message> getMessages() throws XMPPException {
        roundTrip(new IQ(IQ.Type.GET, "<ping xmlns=\"urn:xmpp:ping\"/>"));
        return connection.takeOfflineMessages().iterator();
    }

    public void deleteMessages(List<String> nodes) throws XMPPException {
        StringBuilder sb = new StringBuilder("<offline xmlns=\"" + OfflineMessageInfo.NAMESPACE + "\">");
        for (String node : nodes) {
            sb.append("<item action=\"remove\" node=\"").append(Packet.escape(node)).append("\"/>");
        }
        roundTrip(new IQ(IQ.Type.SET, sb.append("</offline>").toString()));
    }

    private void roundTrip(IQ iq) throws XMPPException {
        iq.setTo(connection.getServiceName());
        Packet reply = connection.sendAndWait(iq, new PacketIDFilter(iq.getPacketID()));
        if (reply == null) {
            throw new XMPPException("No response from server.");
        }
        if (reply.getError() != null) {
            throw new XMPPException(reply.getError());
        }
    }
}
