/*
 * One entry of BoobuzParameter's idArray: a point-of-interest id and a resource type, both set
 * only.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class BoobuzParamInfo implements Serializable {
    private long poiId;
    private int poiResourceType;

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public void setPoiResourceType(int poiResourceType) {
        this.poiResourceType = poiResourceType;
    }
}
