/*
 * Serializable group of public fields for one detail entry: view type, time, like, read and review
 * counts, title, price and unit, rank, coupon, summary, point, picture id, paths and POI type
 * codes.
 */
package com.synoria.bean;

import java.io.Serializable;

public class DetailInfoBean implements Serializable {
    public int viewType;
    public long m_lDateTime;
    public int m_nLikeNumber;
    public int m_nReadNumber;
    public String m_strTitle;
    public int m_nPrice;
    public int m_nUnit;
    public float m_fRank;
    public int m_nCoupon;
    public String m_strSummary;
    public float m_fPtX;
    public float m_fPtY;
    public int m_nReviewNumber;
    public long m_lPicId;
    public String m_sZipFullPath;
    public String m_sOnlineRelativePath;
    public int m_OrigPoitype;
    public int m_poiRecommendedType;
    public int m_poiSponsorType;
}
