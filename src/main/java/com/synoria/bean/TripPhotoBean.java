package com.synoria.bean;

import java.io.Serializable;

public class TripPhotoBean implements Serializable {
    /** The photo file taken on a trip stop, and the stop's name. */
    private String photoPath;
    private String poiName;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }
}
