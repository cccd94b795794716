package com.synoria.map.bean;

import java.io.Serializable;

public class HotelSummary implements Serializable {
    private String lowRate;
    private long hotelId;
    private int days;
    private int coupon;
    private int hotelRating;
    private float displayPrice;
    private float grossProfitOnline;
    private String currencyCode;
    private int currentAlloment;
    private float basePrice;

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

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getCurrentAlloment() {
        return currentAlloment;
    }

    public float getBasePrice() {
        return basePrice;
    }
}
