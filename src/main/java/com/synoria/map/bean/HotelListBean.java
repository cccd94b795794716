package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class HotelListBean implements Serializable {
    private List<HotelSummary> hotelSummary;

    public List<HotelSummary> getHotelSummary() {
        return hotelSummary;
    }
}
