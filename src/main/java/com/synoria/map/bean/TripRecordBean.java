/*
 * Serializable record of one trip: an id, the place name and the trip time as a long, each read
 * and written through plain getters and setters.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class TripRecordBean implements Serializable {
    private int id;
    private String tPlaceName;
    private long tripTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String gettPlaceName() {
        return tPlaceName;
    }

    public void settPlaceName(String tPlaceName) {
        this.tPlaceName = tPlaceName;
    }

    public long getTripTime() {
        return tripTime;
    }

    public void setTripTime(long tripTime) {
        this.tripTime = tripTime;
    }
}
