// Stands in for smack's PacketExtension: an XML child of a stanza with its own namespace.
package org.jivesoftware.smack.packet;

public interface PacketExtension {
    String getElementName();

    String getNamespace();

    String toXML();
}
