/*
 * Holds the guests chosen for a hotel stay: adult and child counts, plus child ages both as a list
 * and as a single string.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class HotelPeopleSetBean implements Serializable {
    /**
     * Kept apart from childAges; setting one does not update the other, and childCount does not
     * follow either.
     */
    private String childAge;
    private int adultCount;
    private int childCount;
    private List<Integer> childAges;

    public String getChildAge() {
        return childAge;
    }

    public void setChildAge(String childAge) {
        this.childAge = childAge;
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

    public List<Integer> getChildAges() {
        return childAges;
    }

    public void setChildAges(List<Integer> childAges) {
        this.childAges = childAges;
    }
}
