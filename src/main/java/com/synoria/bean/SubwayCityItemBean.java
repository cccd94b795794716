/*
 * Serializable pair of a city id and a city name.
 */
package com.synoria.bean;

import java.io.Serializable;

public class SubwayCityItemBean implements Serializable {
    public int nCityId;
    public String strCityName;
}
