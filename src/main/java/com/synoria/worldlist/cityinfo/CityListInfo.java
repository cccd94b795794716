/*
 * Holds one entry of a city list in plain fields with setters and, for most fields, getters.
 * Nothing is checked or derived, so each getter returns exactly what was last set, and fields
 * never set stay null or 0.
 */
package com.synoria.worldlist.cityinfo;

import java.io.Serializable;

/**
 * Serializable, so instances can be written whole with Java serialization. No serialVersionUID is
 * declared, so the id is computed from the shape of the class.
 */
public class CityListInfo implements Serializable {
    private String xmlVersion;
    /**
     * A plain int; any value is kept, including 0 when it was never set.
     */
    private int cityid;
    private String image;
    private String title;
    private String description;
    private String packageName;
    private int fileInitSize;
    private String imageUrl;

    public void setXmlVersion(String xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getFileInitSize() {
        return fileInitSize;
    }

    public void setFileInitSize(int fileInitSize) {
        this.fileInitSize = fileInitSize;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
