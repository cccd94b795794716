// Stands in for smack's PacketListener: called with each received stanza that its filter accepts.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {
    void processPacket(Packet packet);
}
