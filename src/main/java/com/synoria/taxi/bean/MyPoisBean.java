/*
 * Describes one point of interest: a numeric id, a name, a summary, one PhotoInfo and an Identify
 * value from the map beans, all stored through setters.
 */
package com.synoria.taxi.bean;

import com.synoria.map.bean.Identify;
import com.synoria.map.bean.PhotoInfo;
import java.io.Serializable;

public class MyPoisBean implements Serializable {
    /**
     * An int, so it reads 0 rather than null until set.
     */
    private int poiId;
    private String poiName;
    private String summary;
    private PhotoInfo photo;
    /**
     * Identify can be set here but has no getter in this class, so only serialization or
     * reflection reads it back.
     */
    private Identify identify;

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public PhotoInfo getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoInfo photo) {
        this.photo = photo;
    }

    public void setIdentify(Identify identify) {
        this.identify = identify;
    }
}
