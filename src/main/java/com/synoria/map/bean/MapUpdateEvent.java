/*
 * Serializable message that names a city by id and carries three independent flags: tour data,
 * update and delete data. Nothing in the class ties the flags together, so any combination can be
 * set at once.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class MapUpdateEvent implements Serializable {
    private int cityId;
    private boolean tourData;
    private boolean update;
    private boolean deleteData;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public boolean isTourData() {
        return tourData;
    }

    public void setTourData(boolean tourData) {
        this.tourData = tourData;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isDeleteData() {
        return deleteData;
    }

    public void setDeleteData(boolean deleteData) {
        this.deleteData = deleteData;
    }
}
