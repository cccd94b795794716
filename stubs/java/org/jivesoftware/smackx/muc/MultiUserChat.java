// Stands in for smack's MultiUserChat: one XEP-0045 room that the account joins under a nickname and talks in.
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;

/**
 * The room's messages arrive as groupchat messages through the connection's listeners and are
 * sent to the room's JID as groupchat messages. Joining creates a room that does not exist yet. A
 * lost connection leaves the room.
 */
public class MultiUserChat {
    private final XMPPConnection connection;
    private final String room;
    private volatile String nickname;
    private volatile boolean joined;
    private final ConnectionListener closeListener = new ConnectionListener() {
        public void connectionClosed() {
            left();
        }

        public void connectionClosedOnError(Exception e) {
            left();
        }

        public void reconnectingIn(int seconds) {
        }

        public void reconnectionSuccessful() {
        }

        public void reconnectionFailed(Exception e) {
        }
    };

    public MultiUserChat(XMPPConnection connection, String room) {
        this.connection = connection;
        this.room = room;
    }

    private void left() {
        joined = false;
        connection.removeConnectionListener(closeListener);
    }

    public boolean isJoined() {
        return joined;
    }

    /** Enters the room as nickname and waits for the room to confirm; the room's recent history follows as messages. */
    public synchronized void join(String nickname) throws XMPPException {
        if (joined) {
            leave();
        }
        final String occupant = room + "/" + nickname;
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(occupant);
        presence.addExtension(new PacketExtension() {
            public String getElementName() {
                return "x";
            }

            public String getNamespace() {
                return "http://jabber.org/protocol/muc";
            }

            public String toXML() {
                return "<x xmlns=\"http://jabber.org/protocol/muc\"/>";
            }
        });
        Packet reply = connection.sendAndWait(presence, new PacketFilter() {
            public boolean accept(Packet packet) {
                return packet instanceof Presence && occupant.equalsIgnoreCase(packet.getFrom());
            }
        });
        if (reply == null) {
            throw new XMPPException("No response from server.");
        }
        if (((Presence) reply).getType() == Presence.Type.error) {
            throw new XMPPException("join " + room + " refused: " + reply.getError());
        }
        this.nickname = nickname;
        joined = true;
        connection.addConnectionListener(closeListener);
    }

    /** Sends the owner's room configuration and waits for the room to accept it; a new room opens to others then. */
    public void sendConfigurationForm(Form form) throws XMPPException {
        IQ iq = new IQ(IQ.Type.SET, "<query xmlns=\"http://jabber.org/protocol/muc#owner\">" + form.toXML() + "</query>");
        iq.setTo(room);
        Packet reply = connection.sendAndWait(iq, new PacketIDFilter(iq.getPacketID()));
        if (reply == null) {
            throw new XMPPException("No response from server.");
        }
        if (reply.getError() != null) {
            throw new XMPPException(reply.getError());
        }
    }

    public synchronized void leave() {
        if (!joined) {
            return;
        }
        left();
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setTo(room + "/" + nickname);
        connection.sendPacket(presence);
    }
}
