/*
 * Serializable read-only count of travellers in one age band, identified by a long id and
 * described by text.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class TravellerAgeBandsBean implements Serializable {
    private int count;
    private long ageBandId;
    private String description;

    public int getCount() {
        return count;
    }

    public long getAgeBandId() {
        return ageBandId;
    }

    public String getDescription() {
        return description;
    }
}
