package com.synoria.map.bean;

import java.io.Serializable;

public class HotelSummary implements Serializable {
    private String lowRate;
    private long hotelId;
    private int days;
    private int coupon;
    private int hotelRating;
    private float displayPrice;

    public String getLowRate() {
        return lowRate;
    }

    public long getHotelId() {
        return hotelId;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getCoupon() {
        return coupon;
    }

    public int getHotelRating() {
        return hotelRating;
    }

    public float getDisplayPrice() {
        return displayPrice;
    }
}
