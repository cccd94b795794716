// Stands in for smack's RosterEntry: one contact of the roster with its subscription.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.RosterPacket;

public class RosterEntry {
    private final String user;
    private final RosterPacket.ItemType type;

    RosterEntry(RosterPacket.Item item) {
        this.user = item.getUser();
        this.type = item.getItemType();
    }

    public String getUser() {
        return user;
    }

    public RosterPacket.ItemType getType() {
        return type;
    }
}
