/*
 * Holds the parts of a postal address (street line, city, country code, state or province code and
 * postal code), set one by one through setters; the class has no getters.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class AddressInfoBean implements Serializable {
    private String address1;
    private String city;
    private String countryCode;
    private String stateProvinceCode;
    private String postalCode;

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setStateProvinceCode(String stateProvinceCode) {
        this.stateProvinceCode = stateProvinceCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
