/*
 * Serializable, getter-only item naming a product code, a travel date and a tour grade code as
 * strings, with its list of traveller age bands; no setters exist, so its fields are filled
 * outside these methods.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class ViatorCalculateItem implements Serializable {
    private String productCode;
    private String travelDate;
    private String tourGradeCode;
    private List<TravellerAgeBandsBean> travellerAgeBands;

    public String getProductCode() {
        return productCode;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public String getTourGradeCode() {
        return tourGradeCode;
    }

    public List<TravellerAgeBandsBean> getTravellerAgeBands() {
        return travellerAgeBands;
    }
}
