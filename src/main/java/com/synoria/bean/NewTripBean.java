/*
 * Serializable public fields for one trip: review count, locomotion, coupon, rank, title, price
 * and unit, summary, point, picture id, zip path and POI ids.
 */
package com.synoria.bean;

import java.io.Serializable;

public class NewTripBean implements Serializable {
    public int m_nReviewNumber;
    public int m_nLocomotion;
    public int m_nCoupon;
    public float m_fRank;
    public String m_strTitle;
    public int m_nPrice;
    public int m_nUnit;
    public String m_strSummary;
    public float m_fPtX;
    public float m_fPtY;
    public long m_lPicId;
    public String m_sZipFullPath;
    public int[] m_nPoiIds;
}
