/*
 * Serializable record of one stored place: pointx and pointy, a recordTime, the names sPlaceName
 * and simpleName, POI id and type codes, a package id, a small picture id and a zip path. Every
 * field except id is written through a setter, and the class declares no getters.
 */
package com.synoria.bean;

import java.io.Serializable;

public class CommUseAddrBean implements Serializable {
    /**
     * No setter writes id, so it stays 0 in objects filled through the setters.
     */
    private int id;
    private double pointx;
    private double pointy;
    private long recordTime;
    private String sPlaceName;
    private int m_PoiId;
    private int m_OrigPoitype;
    private int m_poiRecommendedType;
    private int m_poiSponsorType;
    private String simpleName;
    private int m_nPackageId;
    private long m_nSmallPicId;
    private String m_sZipFullPath;

    public void setPointx(double pointx) {
        this.pointx = pointx;
    }

    public void setPointy(double pointy) {
        this.pointy = pointy;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * The setter name keeps the field's s prefix in lower case: setsPlaceName.
     */
    public void setsPlaceName(String sPlaceName) {
        this.sPlaceName = sPlaceName;
    }

    public void setM_PoiId(int m_PoiId) {
        this.m_PoiId = m_PoiId;
    }

    public void setM_OrigPoitype(int m_OrigPoitype) {
        this.m_OrigPoitype = m_OrigPoitype;
    }

    public void setM_poiRecommendedType(int m_poiRecommendedType) {
        this.m_poiRecommendedType = m_poiRecommendedType;
    }

    public void setM_poiSponsorType(int m_poiSponsorType) {
        this.m_poiSponsorType = m_poiSponsorType;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public void setM_nPackageId(int m_nPackageId) {
        this.m_nPackageId = m_nPackageId;
    }

    public void setM_nSmallPicId(long m_nSmallPicId) {
        this.m_nSmallPicId = m_nSmallPicId;
    }

    public void setM_sZipFullPath(String m_sZipFullPath) {
        this.m_sZipFullPath = m_sZipFullPath;
    }
}
