/*
 * Serializable holder of tour and nav map versions as ints and their sizes as strings, with
 * getters and no setters, so these accessors cannot change them.
 */
package com.synoria.bean;

import java.io.Serializable;

public class MapUpdateBean implements Serializable {
    private int tourMapVersion;
    private int navMapVersion;
    private String tourMapSize;
    private String navMapSize;

    public int getTourMapVersion() {
        return tourMapVersion;
    }

    public int getNavMapVersion() {
        return navMapVersion;
    }

    public String getTourMapSize() {
        return tourMapSize;
    }

    public String getNavMapSize() {
        return navMapSize;
    }
}
