/*
 * Holds one hotel search answer. Gson reads the JSON key HotelList into hotelList, and the other
 * fields use their own names as keys. The class is Serializable, so it can be put into an intent
 * or a bundle.
 */
package com.synoria.map;

import com.synoria.map.bean.HotelListBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HotelInfoBean implements Serializable {
    @SerializedName("HotelList")
    private HotelListBean hotelList;
    private boolean moreResultsAvailable;
    private String cacheKey;
    private String cacheLocation;

    public HotelListBean getHotelList() {
        return hotelList;
    }

    public boolean isMoreResultsAvailable() {
        return moreResultsAvailable;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getCacheLocation() {
        return cacheLocation;
    }
}
