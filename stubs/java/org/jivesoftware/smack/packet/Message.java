// Stands in for the modified smack's Message: a message stanza whose type travels as its name, callcenterchat included.
package org.jivesoftware.smack.packet;

public class Message extends Packet {
    public enum Type {
        normal, chat, groupchat, headline, error, callcenterchat;

        /** The type of that name; an absent or unknown one is normal. */
        public static Type fromString(String name) {
            if (name != null) {
                for (Type t : values()) {
                    if (t.name().equals(name)) {
                        return t;
                    }
                }
            }
            return normal;
        }
    }

    private Type type = Type.normal;
    private String body;

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.normal : type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<message").append(addressAttributes());
        if (type != Type.normal) {
            sb.append(" type=\"").append(type.name()).append('"');
        }
        sb.append('>');
        if (body != null) {
            sb.append("<body>").append(escape(body)).append("</body>");
        }
        return sb.append(extensionsXML()).append("</message>").toString();
    }
}
