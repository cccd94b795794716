package com.synoria.map.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One hotel of a hotel search: its id, stars, lowest rate and the rate of its cheapest room (the
 * partner's RoomRateDetailsList), from which the price per night, the price before the discount
 * and the coupon (the price as a percentage of that base, 100 without a discount) are read.
 */
public class HotelSummary implements Serializable {
    private String lowRate;
    private long hotelId;
    private int days;
    private int hotelRating;
    @SerializedName("rateCurrencyCode")
    private String currencyCode;
    @SerializedName("RoomRateDetailsList")
    private RoomRateDetailsList roomRateDetailsList;

    public static class RoomRateDetailsList implements Serializable {
        public List<RoomRateDetails> RoomRateDetails;
    }

    public static class RoomRateDetails implements Serializable {
        public RateInfo RateInfos;
    }

    private RateInfoBean rate() {
        if (roomRateDetailsList == null || roomRateDetailsList.RoomRateDetails == null || roomRateDetailsList.RoomRateDetails.isEmpty()) {
            return null;
        }
        RoomRateDetails details = roomRateDetailsList.RoomRateDetails.get(0);
        if (details == null || details.RateInfos == null || details.RateInfos.RateInfo == null || details.RateInfos.RateInfo.isEmpty()) {
            return null;
        }
        return details.RateInfos.RateInfo.get(0);
    }

    private static float parse(String value) {
        try {
            return value == null ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getLowRate() {
        return lowRate;
    }

    public long getHotelId() {
        return hotelId;
    }

    /** Nights of the stay the prices were asked for. */
    public void setDays(int days) {
        this.days = days;
    }

    public int getCoupon() {
        float base = getBasePrice();
        float price = getDisplayPrice();
        if (base <= 0 || price >= base) {
            return 100;
        }
        return Math.round(price * 100 / base);
    }

    public int getHotelRating() {
        return hotelRating;
    }

    /** Price per night of the cheapest room (the low rate when no room rate came). */
    public float getDisplayPrice() {
        RateInfoBean rate = rate();
        if (rate == null || rate.ChargeableRateInfo == null) {
            return parse(lowRate);
        }
        return parse(rate.ChargeableRateInfo.getAverageRate());
    }

    public float getGrossProfitOnline() {
        RateInfoBean rate = rate();
        return rate == null ? 0 : parse(rate.grossProfitOnline);
    }

    public String getCurrencyCode() {
        RateInfoBean rate = rate();
        if (currencyCode == null && rate != null && rate.ChargeableRateInfo != null) {
            return rate.ChargeableRateInfo.getCurrencyCode();
        }
        return currencyCode;
    }

    public int getCurrentAlloment() {
        RateInfoBean rate = rate();
        return rate == null ? 0 : rate.currentAllotment;
    }

    public float getBasePrice() {
        RateInfoBean rate = rate();
        if (rate == null || rate.ChargeableRateInfo == null) {
            return getDisplayPrice();
        }
        float base = parse(rate.ChargeableRateInfo.getAverageBaseRate());
        return base > 0 ? base : getDisplayPrice();
    }
}
