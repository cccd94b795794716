/*
 * Serializable message carrying a city id, an integer download state and a flag asking whether a
 * list should be flushed. Every field has a plain getter and setter and starts at false or 0.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class MapDownloadEvent implements Serializable {
    private boolean flushList;
    private int cityId;
    private int downloadState;

    public boolean isFlushList() {
        return flushList;
    }

    public void setFlushList(boolean flushList) {
        this.flushList = flushList;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
