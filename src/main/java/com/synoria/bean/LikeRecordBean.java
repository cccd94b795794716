/*
 * Serializable record of a userId, a poiResourceType and a long poiId, each with a getter and
 * setter; the int id has no accessor and stays 0 when only they are used.
 */
package com.synoria.bean;

import java.io.Serializable;

public class LikeRecordBean implements Serializable {
    private int id;
    private long userId;
    private int poiResourceType;
    private long poiId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getPoiResourceType() {
        return poiResourceType;
    }

    public void setPoiResourceType(int poiResourceType) {
        this.poiResourceType = poiResourceType;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }
}
