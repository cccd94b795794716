/*
 * Serializable carrier of a single int city id, the only data this bean holds.
 */
package com.synoria.worldlist.cityinfo;

import java.io.Serializable;

public class UnZipSuccessBean implements Serializable {
    private int cityId;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
