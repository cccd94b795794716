/*
 * Serializable row model for a list: type picks the row kind, while title, distance text and image
 * URL fill the row. subType, the two float coordinates, the relative path and the picture id are
 * carried along unchanged. There are only getters, setters and public fields, and no value is
 * checked.
 */
package com.common.beans;

import java.io.Serializable;

public class MainPageCommonBean implements Serializable {
    /**
     * BookingTripMainView's adapter reads this as the view type; it is 0 until set.
     */
    private int type;
    public float m_fPtX;
    public float m_fPtY;
    private String distanceStr;
    public String m_sOnlineRelativePath;
    public long m_lPicId;
    private String imgUrl;
    private String titleName;
    private int subType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDistanceStr() {
        return distanceStr;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /** subType of the category row that lists trips. */
    public static final int IS_TRIP = 1;
}
