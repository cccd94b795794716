/*
 * Gson maps one booked room from JSON into these fields: adult and child counts, room description,
 * rate info and confirmation number. All fields are read-only.
 */
package com.synoria.map.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** One booked room of an itinerary, with the partner's names (Hotel, RateInfos). */
public class HotelConfirmationBean implements Serializable {
    /**
     * The Hotel key holds a list of hotel details, each with an address line and a phone number.
     */
    @SerializedName("Hotel")
    private List<HotelDeitalInfoBean> hotel;
    private int numberOfAdults;
    private int numberOfChildren;
    private String roomDescription;
    @SerializedName("RateInfos")
    private RateInfo rateInfos;
    /**
     * Read under its own field name, since no SerializedName is set.
     */
    private String confirmationNumber;

    public List<HotelDeitalInfoBean> getHotel() {
        return hotel;
    }

    public int getNumberOfAdults() {
        return numberOfAdults;
    }

    public int getNumberOfChildren() {
        return numberOfChildren;
    }

    public String getRoomDescription() {
        return roomDescription;
    }

    public RateInfo getRateInfos() {
        return rateInfos;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }
}
