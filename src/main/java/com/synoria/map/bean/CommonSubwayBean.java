/*
 * Holds a subway station's id, type, map package id and name. Type, station id and map package id
 * can be read and written, while the name can only be written.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class CommonSubwayBean implements Serializable {
    private int id;
    private int type;
    /**
     * Read and written only through its own accessors; nothing here derives it.
     */
    private int stationId;
    private int mapPackageId;
    private String subwayName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public int getMapPackageId() {
        return mapPackageId;
    }

    public void setMapPackageId(int mapPackageId) {
        this.mapPackageId = mapPackageId;
    }

    public void setSubwayName(String subwayName) {
        this.subwayName = subwayName;
    }
}
