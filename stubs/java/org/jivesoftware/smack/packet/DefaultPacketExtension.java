// Stands in for smack's DefaultPacketExtension: a received extension no class knows, kept as its XML with its attributes and child texts.
package org.jivesoftware.smack.packet;

import java.util.HashMap;
import java.util.Map;

public class DefaultPacketExtension implements PacketExtension {
    private final String elementName;
    private final String namespace;
    private final String xml;
    private final Map<String, String> values = new HashMap<String, String>();

    public DefaultPacketExtension(String elementName, String namespace, String xml) {
        this.elementName = elementName;
        this.namespace = namespace;
        this.xml = xml;
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return namespace;
    }

    /** The attribute or the text of the child element of that name. */
    public String getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    public String toXML() {
        return xml;
    }
}
