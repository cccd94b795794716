/*
 * Serializable bundle of public fields handed on together: city and POI ids, POI types, current
 * and other booking entries, package id, icon name, picture id, filter, Expedia booking id, title
 * and a pay-now flag.
 */
package com.synoria.map.bean;

import com.synoria.bean.POIDetailBookInfoBean;
import java.io.Serializable;

public class ProductIntentBean implements Serializable {
    public int cityId;
    public int poiRecommendedType;
    public POIDetailBookInfoBean[] bookInfoBeans;
    public POIDetailBookInfoBean currBookInfoBean;
    public int poiResourceType;
    public long poiId;
    public int packageId;
    public String iconName;
    public long smallPicId;
    public FilterConditionBean filterBean;
    public String expediaBookingId;
    public String title;
    public POIDetailBookInfoBean[] otherBookInfoBeans;
    public boolean bPayNow;
    public int origPoitype;
}
