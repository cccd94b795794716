// Stands in for smack's Presence: a presence stanza (availability, subscription requests and answers).
package org.jivesoftware.smack.packet;

public class Presence extends Packet {
    public enum Type { available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error, probe }

    private Type type;

    public Presence(Type type) {
        setType(type);
    }

    public Type getType() {
        return type;
    }

    /**
     * A null type becomes available here, whereas smack's Presence.setType throws a
     * NullPointerException.
     */
    public void setType(Type type) {
        this.type = type == null ? Type.available : type;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<presence").append(addressAttributes());
        if (type != Type.available) {
            sb.append(" type=\"").append(type.name()).append('"');
        }
        return sb.append('>').append(extensionsXML()).append("</presence>").toString();
    }
}
