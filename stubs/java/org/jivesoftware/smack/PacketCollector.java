// Stands in for smack's PacketCollector: queues the received stanzas its filter accepts until they are taken.
package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class PacketCollector {
    private final XMPPConnection connection;
    private final PacketFilter filter;
    private final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();

    PacketCollector(XMPPConnection connection, PacketFilter filter) {
        this.connection = connection;
        this.filter = filter;
    }

    void offer(Packet packet) {
        if (filter == null || filter.accept(packet)) {
            queue.offer(packet);
        }
    }

    /** The next stanza, waiting at most timeout ms; null when none came. */
    public Packet nextResult(long timeout) {
        try {
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void cancel() {
        connection.removeCollector(this);
    }
}
