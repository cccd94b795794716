// Stands in for smack's Form: an XEP-0004 data form; a submitted one with no fields takes the room's defaults.
package org.jivesoftware.smackx;

public class Form {
    public static final String TYPE_SUBMIT = "submit";

    private final String type;

    public Form(String type) {
        this.type = type;
    }

    public String toXML() {
        return "<x xmlns=\"jabber:x:data\" type=\"" + type + "\"/>";
    }
}
