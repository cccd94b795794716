/*
 * Record of one entry with a type id, view id, picture name, landmark name and original position.
 * It offers getters only, with no setters.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class HeliVisitBean implements Serializable {
    private int typeID;
    private int viewID;
    private String picName;
    private int originalPosition;
    private String landMarkName;

    public int getTypeID() {
        return typeID;
    }

    public int getViewID() {
        return viewID;
    }

    public String getPicName() {
        return picName;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }

    public String getLandMarkName() {
        return landMarkName;
    }
}
