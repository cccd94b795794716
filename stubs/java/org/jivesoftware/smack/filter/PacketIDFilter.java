// Stands in for smack's PacketIDFilter: accepts the stanzas with one id (the answer to an iq).
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class PacketIDFilter implements PacketFilter {
    private final String packetID;

    public PacketIDFilter(String packetID) {
        this.packetID = packetID;
    }

    public boolean accept(Packet packet) {
        return packetID.equals(packet.getPacketID());
    }
}
