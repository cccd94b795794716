/*
 * Holds one country's dialling entry as three strings: the country's name, its phone code and its
 * abbreviation, each read and written through a plain getter and setter with no checks.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class IDDCodeBean implements Serializable {
    /**
     * All three fields start null until set, and nothing here validates or trims them.
     */
    private String countryName;
    private String phoneCode;
    private String countryAbbreviation;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getCountryAbbreviation() {
        return countryAbbreviation;
    }

    public void setCountryAbbreviation(String countryAbbreviation) {
        this.countryAbbreviation = countryAbbreviation;
    }
}
