// Stands in for smack's PacketParserUtils: reads stanzas from Android's XmlPullParser into Message, Presence, IQ and RosterPacket.
package org.jivesoftware.smack.util;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PacketParserUtils {
    private static final String STANZA_ERROR_NS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private PacketParserUtils() {
    }

    /** One XML element with its attributes, text and children. */
    public static class Element {
        public final String name;
        public final String namespace;
        public final Map<String, String> attributes = new LinkedHashMap<String, String>();
        public final List<Element> children = new ArrayList<Element>();
        private final StringBuilder text = new StringBuilder();

        Element(String name, String namespace) {
            this.name = name;
            this.namespace = namespace == null ? "" : namespace;
        }

        public String attr(String attribute) {
            return attributes.get(attribute);
        }

        public String getText() {
            return text.toString();
        }

        /** The first child of that name (and namespace, unless null), or null. */
        public Element child(String childName, String childNamespace) {
            for (Element c : children) {
                if (c.name.equals(childName) && (childNamespace == null || c.namespace.equals(childNamespace))) {
                    return c;
                }
            }
            return null;
        }

        public String childText(String childName) {
            Element c = child(childName, null);
            return c == null ? null : c.getText();
        }

        public String toXML(String parentNamespace) {
            StringBuilder sb = new StringBuilder("<").append(name);
            if (!namespace.equals(parentNamespace)) {
                sb.append(" xmlns=\"").append(Packet.escape(namespace)).append('"');
            }
            for (Map.Entry<String, String> a : attributes.entrySet()) {
                sb.append(' ').append(a.getKey()).append("=\"").append(Packet.escape(a.getValue())).append('"');
            }
            if (children.isEmpty() && text.length() == 0) {
                return sb.append("/>").toString();
            }
            sb.append('>').append(Packet.escape(text.toString()));
            for (Element c : children) {
                sb.append(c.toXML(namespace));
            }
            return sb.append("</").append(name).append('>').toString();
        }
    }

    /** Reads the element whose start tag the parser is on; the parser ends on its end tag. */
    public static Element read(XmlPullParser parser) throws XmlPullParserException, IOException {
        Element e = new Element(parser.getName(), parser.getNamespace());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String prefix = parser.getAttributePrefix(i);
            e.attributes.put(prefix == null ? parser.getAttributeName(i) : prefix + ":" + parser.getAttributeName(i),
                    parser.getAttributeValue(i));
        }
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                e.children.add(read(parser));
            } else if (event == XmlPullParser.TEXT) {
                e.text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                return e;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new EOFException("stream ended inside <" + e.name + ">");
            }
        }
    }

    /** The condition of an error element: the name of its first child in the given namespace. */
    public static String condition(Element error, String namespace) {
        if (error != null) {
            for (Element c : error.children) {
                if (c.namespace.equals(namespace)) {
                    return c.name;
                }
            }
        }
        return null;
    }

    /** The stanza of a child of the stream; null when it is none of message, presence and iq. */
    public static Packet parse(Element e) {
        Packet packet;
        // Only the type, body, properties and extensions of a message are read; smack's parser
        // also fills in the subject, the thread and language-tagged bodies.
        if ("message".equals(e.name)) {
            Message m = new Message();
            m.setType(Message.Type.fromString(e.attr("type")));
            packet = m;
        } else if ("presence".equals(e.name)) {
            String type = e.attr("type");
            // Status, show and priority children are not read into the Presence, unlike smack's
            // parser, which sets them on it.
            Presence p = new Presence(Presence.Type.available);
            if (type != null) {
                try {
                    p.setType(Presence.Type.valueOf(type));
                } catch (IllegalArgumentException ex) {
                    p.setType(Presence.Type.error);
                }
            }
            packet = p;
        } else if ("iq".equals(e.name)) {
            Element query = e.child("query", RosterPacket.NAMESPACE);
            IQ iq;
            if (query != null) {
                RosterPacket roster = new RosterPacket();
                for (Element item : query.children) {
                    if ("item".equals(item.name)) {
                        RosterPacket.Item it = new RosterPacket.Item(item.attr("jid"), item.attr("name"));
                        it.setItemType(RosterPacket.ItemType.fromString(item.attr("subscription")));
                        roster.addRosterItem(it);
                    }
                }
                iq = roster;
            } else {
                Element child = null;
                for (Element c : e.children) {
                    if (!"error".equals(c.name)) {
                        child = c;
                        break;
                    }
                }
                iq = new IQ(IQ.Type.GET, child == null ? null : child.toXML(""));
            }
            try {
                iq.setType(IQ.Type.fromString(e.attr("type")));
            } catch (IllegalArgumentException ex) {
                iq.setType(IQ.Type.ERROR);
            }
            packet = iq;
        } else {
            return null;
        }
        packet.setPacketID(e.attr("id"));
        packet.setTo(e.attr("to"));
        packet.setFrom(e.attr("from"));
        for (Element c : e.children) {
            // Only the condition name is kept; smack parses the whole error element into an
            // XMPPError with its type, code and text.
            if ("error".equals(c.name)) {
                String cond = condition(c, STANZA_ERROR_NS);
                packet.setError(cond == null ? "undefined-condition" : cond);
            } else if ("properties".equals(c.name) && Packet.PROPERTIES_NAMESPACE.equals(c.namespace)) {
                parseProperties(packet, c);
            } else if (packet instanceof IQ) {
                continue;
            } else if ("body".equals(c.name) && packet instanceof Message) {
                ((Message) packet).setBody(c.getText());
            } else if ("jabber:client".equals(c.namespace)) {
                continue;
            } else if ("offline".equals(c.name) && OfflineMessageInfo.NAMESPACE.equals(c.namespace)) {
                Element item = c.child("item", null);
                packet.addExtension(new OfflineMessageInfo(item == null ? null : item.attr("node")));
            } else {
                DefaultPacketExtension ext = new DefaultPacketExtension(c.name, c.namespace, c.toXML(""));
                for (Map.Entry<String, String> a : c.attributes.entrySet()) {
                    ext.setValue(a.getKey(), a.getValue());
                }
                for (Element v : c.children) {
                    ext.setValue(v.name, v.getText());
                }
                packet.addExtension(ext);
            }
        }
        return packet;
    }

    private static void parseProperties(Packet packet, Element properties) {
        for (Element property : properties.children) {
            String name = property.childText("name");
            Element value = property.child("value", null);
            if (name == null || value == null) {
                continue;
            }
            String type = value.attr("type");
            String text = value.getText();
            try {
                if ("integer".equals(type)) {
                    packet.setProperty(name, Integer.valueOf(text.trim()));
                } else if ("long".equals(type)) {
                    packet.setProperty(name, Long.valueOf(text.trim()));
                } else if ("float".equals(type)) {
                    packet.setProperty(name, Float.valueOf(text.trim()));
                } else if ("double".equals(type)) {
                    packet.setProperty(name, Double.valueOf(text.trim()));
                } else if ("boolean".equals(type)) {
                    packet.setProperty(name, Boolean.valueOf(text.trim()));
                } else if (!"java-object".equals(type)) {
                    packet.setProperty(name, text);
                }
            } catch (NumberFormatException e) {
                packet.setProperty(name, text);
            }
        }
    }
}
