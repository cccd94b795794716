package com.synoria.map;

import com.synoria.worldlist.cityinfo.CityItemInfo;
import com.synoria.worldlist.cityinfo.Country;
import com.synoria.worldlist.cityinfo.State;
import com.synoria.worldlist.cityinfo.WordCity;
import com.synoria.worldlist.download.DownloadUtils;

/**
 * Map code of a single-country APK: the id of the map package in the world list whose title is
 * the country part of the package name (e.g. "finland"), or -1 when none matches.
 */
public class MapCode {

    public static int getAPKMapCode(String name) {
        if (name == null) {
            return -1;
        }
        WordCity city = DownloadUtils.getAllWordCity();
        if (city == null || city.getStateList() == null) {
            return -1;
        }
        for (State state : city.getStateList()) {
            if (state.getCountryList() == null) {
                continue;
            }
            for (Country country : state.getCountryList()) {
                if (country.getCityItemInfoList() == null) {
                    continue;
                }
                for (CityItemInfo info : country.getCityItemInfoList()) {
                    if (name.equalsIgnoreCase(info.getmTitle())) {
                        return info.getmCityID();
                    }
                }
            }
        }
        return -1;
    }
}
