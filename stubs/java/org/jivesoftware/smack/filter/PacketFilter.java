// Stands in for smack's PacketFilter: decides which received stanzas a listener or collector gets.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public interface PacketFilter {
    boolean accept(Packet packet);
}
