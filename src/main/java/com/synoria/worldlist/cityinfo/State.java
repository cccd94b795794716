/*
 * Serializable holder for one state's name and the list of Country entries under it; WordCity
 * keeps a list of these, so states nest between WordCity and Country.
 */
package com.synoria.worldlist.cityinfo;

import java.io.Serializable;
import java.util.List;

public class State implements Serializable {
    private String stateName;
    private List<Country> countryList;

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<Country> countryList) {
        this.countryList = countryList;
    }
}
