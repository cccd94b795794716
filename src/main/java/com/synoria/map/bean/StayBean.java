/*
 * Serializable stay fields, each with a plain getter and setter: check-in and check-out as longs,
 * adult and child counts, and the room grouping as one string.
 */
package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A stay as the booking filters keep it: the dates and the guests (and their rooms).
 */
public class StayBean implements Serializable {
    /**
     * Nothing here checks that checkOut comes after checkIn or that the counts are non-negative.
     */
    private long checkIn;
    private long checkOut;
    private int adultCount;
    private int childCount;
    /**
     * Held as a single string, which this class never parses.
     */
    private String roomGroup;

    public long getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(long checkIn) {
        this.checkIn = checkIn;
    }

    public long getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(long checkOut) {
        this.checkOut = checkOut;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public String getRoomGroup() {
        return roomGroup;
    }

    public void setRoomGroup(String roomGroup) {
        this.roomGroup = roomGroup;
    }
}
