/*
 * Pairs a country's numeric id with its display name, each with a getter and a setter.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class CountryBean implements Serializable {
    private int id;
    private String countryName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
