/*
 * Holds one partner cab ride: fare and currency strings, a numeric oid beside string order and
 * ride references, a string state, driver and car details, departure street number, name and city,
 * destination street number and name, and the creation time as a long and a string. Most fields
 * have a getter and setter; the address, car registration and creation fields have only getters
 * and arrive by deserialization.
 */
package com.synoria.taxi.ecabbean;

import java.io.Serializable;

public class ECabOrderBean implements Serializable {
    private String fareAmount;
    /**
     * oid is a long and orderID a String; the class keeps both and never derives one from the
     * other.
     */
    private long oid;
    private String currency;
    /**
     * The order state is a string, not an int code like OrderBean's state, so callers compare
     * text.
     */
    private String eCabOrderState;
    private String carBrand;
    private String carColor;
    private String carId;
    private String driverPhone;
    private String driverId;
    private long userId;
    private String rideReference;
    private String orderID;
    private String rideReferencePartner;
    private String carRegistration;
    /**
     * Departure has a city field but destination does not.
     */
    private String depStreetNum;
    private String depStreetName;
    private String depCity;
    private String desStreetNum;
    private String desStreetName;
    /**
     * createTime is a long and createDate a String; both are read-only here and nothing keeps them
     * consistent.
     */
    private long createTime;
    private String createDate;

    public String getFareAmount() {
        return fareAmount;
    }

    public void setFareAmount(String fareAmount) {
        this.fareAmount = fareAmount;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String geteCabOrderState() {
        return eCabOrderState;
    }

    public void seteCabOrderState(String eCabOrderState) {
        this.eCabOrderState = eCabOrderState;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public long getUserId() {
        return userId;
    }

    public String getRideReference() {
        return rideReference;
    }

    public void setRideReference(String rideReference) {
        this.rideReference = rideReference;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getRideReferencePartner() {
        return rideReferencePartner;
    }

    public void setRideReferencePartner(String rideReferencePartner) {
        this.rideReferencePartner = rideReferencePartner;
    }

    public String getCarRegistration() {
        return carRegistration;
    }

    public String getDepStreetNum() {
        return depStreetNum;
    }

    public String getDepStreetName() {
        return depStreetName;
    }

    public String getDepCity() {
        return depCity;
    }

    public String getDesStreetNum() {
        return desStreetNum;
    }

    public String getDesStreetName() {
        return desStreetName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreateDate() {
        return createDate;
    }
}
