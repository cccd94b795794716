/*
 * Gathers what is known of a taxi and its driver: position, waiting and arrival values, car
 * details, driver phone and id, and the fare. It has setters and no getters.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class ECabDriverInfoBean implements Serializable {
    /**
     * Latitude and longitude as doubles.
     */
    private double taxiLat;
    private double taxiLng;
    private int taxiTimeWaiting;
    private int estimatedTimeOfArrival;
    /**
     * The update time is a string, not a parsed date.
     */
    private String updateDateTime;
    private String carBrand;
    private String carColor;
    private String carID;
    private String carRegistration;
    private String driverPhone;
    /**
     * driverId is a string, unlike the long ids in the other beans.
     */
    private String driverId;
    private String currency;
    /**
     * The fare amount is a string kept beside its currency, so no arithmetic is done on it here.
     */
    private String fareAmount;

    public void setTaxiLat(double taxiLat) {
        this.taxiLat = taxiLat;
    }

    public void setTaxiLng(double taxiLng) {
        this.taxiLng = taxiLng;
    }

    public void setTaxiTimeWaiting(int taxiTimeWaiting) {
        this.taxiTimeWaiting = taxiTimeWaiting;
    }

    public void setEstimatedTimeOfArrival(int estimatedTimeOfArrival) {
        this.estimatedTimeOfArrival = estimatedTimeOfArrival;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public void setCarRegistration(String carRegistration) {
        this.carRegistration = carRegistration;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFareAmount(String fareAmount) {
        this.fareAmount = fareAmount;
    }
}
