/*
 * History entry for a subway station: the station id and name, a map package id and a record time.
 * It is Serializable through SubwayBean.
 */
package com.synoria.map.bean;

public class SubwayHistoryBean extends SubwayBean {
    /**
     * The id has no accessor and recordTime has only a setter, so neither can be read through this
     * class.
     */
    private int id;
    private int stationId;
    private String subwayName;
    private int mapPackageId;
    private long recordTime;

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public String getSubwayName() {
        return subwayName;
    }

    public void setSubwayName(String subwayName) {
        this.subwayName = subwayName;
    }

    public int getMapPackageId() {
        return mapPackageId;
    }

    public void setMapPackageId(int mapPackageId) {
        this.mapPackageId = mapPackageId;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}
