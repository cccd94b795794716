// Stands in for smack's Roster: the account's contact list, fetched at login and kept current by the server's roster pushes.
package org.jivesoftware.smack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;

public class Roster {
    private final XMPPConnection connection;
    private final Map<String, RosterEntry> entries = new LinkedHashMap<String, RosterEntry>();
    private boolean loaded;

    Roster(XMPPConnection connection) {
        this.connection = connection;
    }

    /** Asks the server for the whole roster; its answer replaces the entries. */
    void reload() {
        synchronized (this) {
            loaded = false;
        }
        RosterPacket request = new RosterPacket();
        request.setType(IQ.Type.GET);
        connection.sendPacket(request);
    }

    /** A full roster (the answer to reload) or a push of changed items. */
    synchronized void apply(RosterPacket packet, boolean full) {
        if (full) {
            entries.clear();
        }
        for (RosterPacket.Item item : packet.getRosterItems()) {
            String key = item.getUser().toLowerCase(Locale.ROOT);
            if (item.getItemType() == RosterPacket.ItemType.remove) {
                entries.remove(key);
            } else {
                entries.put(key, new RosterEntry(item));
            }
        }
        if (full) {
            loaded = true;
            notifyAll();
        }
    }

    /** Waits up to timeout ms for the roster fetched at login. */
    synchronized void waitLoaded(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!loaded && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized Collection<RosterEntry> getEntries() {
        return new ArrayList<RosterEntry>(entries.values());
    }
}
