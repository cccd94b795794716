package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class HotelConfirmationBean implements Serializable {
    private List<HotelDeitalInfoBean> hotel;
    private int numberOfAdults;
    private int numberOfChildren;
    private String roomDescription;
    private RateInfo rateInfos;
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
