/*
 * Serializable pair of boolean flags, bPoiGeneInfoModify and bPoiInfoModify. Only bPoiInfoModify
 * has a setter, so the other keeps false unless set in some other way.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class PoiFlushBean implements Serializable {
    private boolean bPoiGeneInfoModify;
    private boolean bPoiInfoModify;

    public boolean isbPoiGeneInfoModify() {
        return bPoiGeneInfoModify;
    }

    public boolean isbPoiInfoModify() {
        return bPoiInfoModify;
    }

    public void setbPoiInfoModify(boolean bPoiInfoModify) {
        this.bPoiInfoModify = bPoiInfoModify;
    }
}
