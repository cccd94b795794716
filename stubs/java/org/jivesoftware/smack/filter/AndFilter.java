// Stands in for smack's AndFilter: accepts a stanza that every one of its filters accepts.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class AndFilter implements PacketFilter {
    private final PacketFilter[] filters;

    public AndFilter(PacketFilter... filters) {
        this.filters = filters;
    }

    public boolean accept(Packet packet) {
        for (PacketFilter f : filters) {
            if (!f.accept(packet)) {
                return false;
            }
        }
        return true;
    }
}
