// Stands in for smack's Packet: the common part of message, presence and iq stanzas (id, addresses, extensions, smack's properties).
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class Packet {
    /** Namespace of the name/typed-value properties that smack clients put into stanzas. */
    public static final String PROPERTIES_NAMESPACE = "http://www.jivesoftware.com/xmlns/xmpp/properties";
    private static final String PREFIX = Long.toString(new Random().nextInt(0x3fffff) + 0x100000, 36) + "-";
    private static long counter = 0;

    private String packetID;
    private String to;
    private String from;
    private String error;
    private final List<PacketExtension> extensions = new ArrayList<PacketExtension>();
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public static synchronized String nextID() {
        return PREFIX + (counter++);
    }

    public String getPacketID() {
        if (packetID == null) {
            packetID = nextID();
        }
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** The condition of a stanza error (e.g. "service-unavailable"), or null. */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /** The first extension with that element name and namespace. */
    public synchronized PacketExtension getExtension(String elementName, String namespace) {
        for (PacketExtension e : extensions) {
            if (elementName.equals(e.getElementName()) && namespace.equals(e.getNamespace())) {
                return e;
            }
        }
        return null;
    }

    public synchronized void addExtension(PacketExtension extension) {
        extensions.add(extension);
    }

    public synchronized Object getProperty(String name) {
        return properties.get(name);
    }

    /** Values travel with their type: Integer, Long, Float, Double, Boolean; anything else as its string. */
    public synchronized void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public abstract String toXML();

    /** id, to and from as attributes. */
    protected String addressAttributes() {
        StringBuilder sb = new StringBuilder();
        sb.append(" id=\"").append(escape(getPacketID())).append('"');
        if (to != null) {
            sb.append(" to=\"").append(escape(to)).append('"');
        }
        if (from != null) {
            sb.append(" from=\"").append(escape(from)).append('"');
        }
        return sb.toString();
    }

    /** The extensions, then the properties, as XML. */
    protected synchronized String extensionsXML() {
        StringBuilder sb = new StringBuilder();
        for (PacketExtension e : extensions) {
            sb.append(e.toXML());
        }
        if (!properties.isEmpty()) {
            sb.append("<properties xmlns=\"").append(PROPERTIES_NAMESPACE).append("\">");
            for (Map.Entry<String, Object> p : properties.entrySet()) {
                Object v = p.getValue();
                String type = v instanceof Integer ? "integer" : v instanceof Long ? "long" : v instanceof Float ? "float"
                        : v instanceof Double ? "double" : v instanceof Boolean ? "boolean" : "string";
                sb.append("<property><name>").append(escape(p.getKey())).append("</name><value type=\"").append(type)
                        .append("\">").append(escape(String.valueOf(v))).append("</value></property>");
            }
            sb.append("</properties>");
        }
        if (error != null) {
            // The error always goes out with type cancel and only its condition; smack's XMPPError
            // carries its own type, code and text.
            sb.append("<error type=\"cancel\"><").append(error).append(" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>");
        }
        return sb.toString();
    }

    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
