// Stands in for smack's IQ: an info/query stanza; a received one keeps its child element as XML.
package org.jivesoftware.smack.packet;

public class IQ extends Packet {
    public enum Type {
        GET, SET, RESULT, ERROR;

        public static Type fromString(String name) {
            return name == null ? GET : valueOf(name.toUpperCase(java.util.Locale.ROOT));
        }

        @Override
        public String toString() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private Type type = Type.GET;
    private String childElementXML;

    public IQ() {
    }

    /** An iq of that type carrying that child element (XML, may be null). */
    public IQ(Type type, String childElementXML) {
        this.type = type;
        this.childElementXML = childElementXML;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.GET : type;
    }

    public String getChildElementXML() {
        return childElementXML;
    }

    /** The answer of a get or set: same id, the addresses swapped. */
    public IQ createResult(Type type, String childElementXML) {
        IQ result = new IQ(type, childElementXML);
        result.setPacketID(getPacketID());
        result.setTo(getFrom());
        result.setFrom(getTo());
        return result;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<iq").append(addressAttributes()).append(" type=\"").append(type).append("\">");
        String child = getChildElementXML();
        if (child != null) {
            sb.append(child);
        }
        return sb.append(extensionsXML()).append("</iq>").toString();
    }
}
