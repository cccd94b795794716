// Stands in for smack's RosterPacket: a jabber:iq:roster iq (the roster, or a roster push of changed items).
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RosterPacket extends IQ {
    public static final String NAMESPACE = "jabber:iq:roster";

    public enum ItemType {
        none, to, from, both, remove;

        public static ItemType fromString(String name) {
            if (name != null) {
                for (ItemType t : values()) {
                    if (t.name().equals(name)) {
                        return t;
                    }
                }
            }
            return none;
        }
    }

    /**
     * Items here keep no groups and no ask status, unlike smack's RosterPacket.Item, which holds
     * both and writes each group as a group child of the item.
     */
    public static class Item {
        private final String user;
        private final String name;
        private ItemType itemType = ItemType.none;

        public Item(String user, String name) {
            this.user = user;
            this.name = name;
        }

        public String getUser() {
            return user;
        }

        public String getName() {
            return name;
        }

        public ItemType getItemType() {
            return itemType;
        }

        public void setItemType(ItemType itemType) {
            this.itemType = itemType;
        }

        String toXML() {
            StringBuilder sb = new StringBuilder("<item jid=\"").append(escape(user)).append('"');
            if (name != null) {
                sb.append(" name=\"").append(escape(name)).append('"');
            }
            if (itemType != ItemType.none) {
                sb.append(" subscription=\"").append(itemType.name()).append('"');
            }
            return sb.append("/>").toString();
        }
    }

    private final List<Item> items = new ArrayList<Item>();

    public synchronized void addRosterItem(Item item) {
        items.add(item);
    }

    public synchronized Collection<Item> getRosterItems() {
        return Collections.unmodifiableList(new ArrayList<Item>(items));
    }

    @Override
    public synchronized String getChildElementXML() {
        StringBuilder sb = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
        for (Item item : items) {
            sb.append(item.toXML());
        }
        return sb.append("</query>").toString();
    }
}
