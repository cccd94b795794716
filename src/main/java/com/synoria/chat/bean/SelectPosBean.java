/*
 * Serializable chosen position: x and y as floats, a name, and a poiId and poiType. All five
 * fields have setters only, with no getters.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

public class SelectPosBean implements Serializable {
    private float x;
    private float y;
    private String name;
    private int poiId;
    private int poiType;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }
}
