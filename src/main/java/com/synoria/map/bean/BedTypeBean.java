/*
 * A bed type's id and description, both read-only; CartBean holds one of these and a list of them.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class BedTypeBean implements Serializable {
    private String description;
    private String id;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }
}
