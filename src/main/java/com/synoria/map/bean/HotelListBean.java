/*
 * Gson target for a hotel list answer, whose HotelSummary key holds the list of hotel summaries.
 */
package com.synoria.map.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HotelListBean implements Serializable {
    @SerializedName("HotelSummary")
    private List<HotelSummary> hotelSummary;

    public List<HotelSummary> getHotelSummary() {
        return hotelSummary;
    }
}
