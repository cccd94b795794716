/*
 * Serializable row data for a place in a trip list: a position as doubles, names, an icon and
 * picture source, and review, like and read counts. It also holds a rank, summary and address.
 * isShowDeleteView and isFooterView are plain flags that callers set.
 */
package com.synoria.bean;

import java.io.Serializable;

public class TripPoiInfoBean implements Serializable {
    public double pointx;
    public double pointy;
    public int m_OrigPoitype;
    public String simpleName;
    public int m_poiRecommendedType;
    public int m_poiSponsorType;
    public String m_iconName;
    public long m_lPicId;
    public String m_sZipFullPath;
    public String name;
    public int m_nReviewNumber;
    public int m_nLikeNumber;
    public int m_nReadNumber;
    public float m_fRank;
    public String m_strSummary;
    public boolean isShowDeleteView;
    public int m_nPackageId;
    public String strAddress;
    public boolean isFooterView;
}
