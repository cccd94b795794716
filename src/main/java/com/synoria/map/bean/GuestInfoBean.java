/*
 * One guest row on the checkout form. CheckOutBean creates it with a bed type for a hotel room, or
 * with a band id and a label such as "Adult 1" for a tour traveller. The first and last names are
 * set afterwards.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class GuestInfoBean implements Serializable {
    /**
     * Stays 0 for room guests, since CheckOutBean never gives them a band.
     */
    private long bandId;
    private String firstName;
    private String lastName;
    private BedTypeBean bedTypeBean;
    private String descriptionName;

    public long getBandId() {
        return bandId;
    }

    public void setBandId(long bandId) {
        this.bandId = bandId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public BedTypeBean getBedTypeBean() {
        return bedTypeBean;
    }

    public void setBedTypeBean(BedTypeBean bedTypeBean) {
        this.bedTypeBean = bedTypeBean;
    }

    public String getDescriptionName() {
        return descriptionName;
    }

    public void setDescriptionName(String descriptionName) {
        this.descriptionName = descriptionName;
    }
}
