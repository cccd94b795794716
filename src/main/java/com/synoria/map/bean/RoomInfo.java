/*
 * Serializable room request that can only be written: the guest's first and last name, adult and
 * child counts, child ages, smoking preference and bed type id. Every field has a setter and none
 * has a getter.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class RoomInfo implements Serializable {
    private String smokingPreference;
    private String lastName;
    private String firstName;
    /**
     * One string covers every child. Nothing here checks it against numberOfChildren.
     */
    private String childAges;
    private int numberOfAdults;
    private int numberOfChildren;
    private String bedTypeId;

    public void setSmokingPreference(String smokingPreference) {
        this.smokingPreference = smokingPreference;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setChildAges(String childAges) {
        this.childAges = childAges;
    }

    public void setNumberOfAdults(int numberOfAdults) {
        this.numberOfAdults = numberOfAdults;
    }

    public void setNumberOfChildren(int numberOfChildren) {
        this.numberOfChildren = numberOfChildren;
    }

    public void setBedTypeId(String bedTypeId) {
        this.bedTypeId = bedTypeId;
    }
}
