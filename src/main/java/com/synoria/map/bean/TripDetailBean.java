/*
 * Serializable record of one place in a trip, holding its ids, names, a double position in pointx
 * and pointy, POI type data, a static name with integer coordinates and a parent id. Values go in
 * through setters, some are read back through getters, and a few fields are public. Two beans
 * count as equal on POI id, both coordinates and the three names. The hash draws only on POI id
 * and name, both part of that test, so equal beans always hash alike and the class works as a
 * hash-set or map key.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class TripDetailBean implements Serializable {
    private int id;
    private String name;
    private double pointx;
    private double pointy;
    private int m_PoiId;
    private int m_OrigPoitype;
    public int m_poiRecommendedType;
    public int m_poiSponsorType;
    private String simpleName;
    private int m_nPackageId;
    public String m_sZipFullPath;
    private String m_strSummary;
    private int m_nPicId;
    private String m_sStaticName;
    private int m_nStaticLat;
    private int m_nStaticLng;
    private int parentID;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPointx() {
        return pointx;
    }

    public void setPointx(double pointx) {
        this.pointx = pointx;
    }

    public double getPointy() {
        return pointy;
    }

    public void setPointy(double pointy) {
        this.pointy = pointy;
    }

    public int getM_PoiId() {
        return m_PoiId;
    }

    public void setM_PoiId(int m_PoiId) {
        this.m_PoiId = m_PoiId;
    }

    public int getM_OrigPoitype() {
        return m_OrigPoitype;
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

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public int getM_nPackageId() {
        return m_nPackageId;
    }

    public void setM_nPackageId(int m_nPackageId) {
        this.m_nPackageId = m_nPackageId;
    }

    public void setM_sZipFullPath(String m_sZipFullPath) {
        this.m_sZipFullPath = m_sZipFullPath;
    }

    public void setM_strSummary(String m_strSummary) {
        this.m_strSummary = m_strSummary;
    }

    public int getM_nPicId() {
        return m_nPicId;
    }

    public void setM_nPicId(int m_nPicId) {
        this.m_nPicId = m_nPicId;
    }

    public String getM_sStaticName() {
        return m_sStaticName;
    }

    public void setM_sStaticName(String m_sStaticName) {
        this.m_sStaticName = m_sStaticName;
    }

    public int getM_nStaticLat() {
        return m_nStaticLat;
    }

    public void setM_nStaticLat(int m_nStaticLat) {
        this.m_nStaticLat = m_nStaticLat;
    }

    public int getM_nStaticLng() {
        return m_nStaticLng;
    }

    public void setM_nStaticLng(int m_nStaticLng) {
        this.m_nStaticLng = m_nStaticLng;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    /** The same place of a trip: same POI, position and names; the row id and trip are not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TripDetailBean)) {
            return false;
        }
        TripDetailBean other = (TripDetailBean) o;
        // Double.compare instead of == makes two NaN coordinates equal and keeps 0.0 apart from
        // -0.0, the same rule Double.equals uses.
        return m_PoiId == other.m_PoiId && Double.compare(pointx, other.pointx) == 0
                && Double.compare(pointy, other.pointy) == 0 && same(name, other.name)
                && same(simpleName, other.simpleName) && same(m_sStaticName, other.m_sStaticName);
    }

    /**
     * Null-aware string test: two nulls match, a null never matches text, otherwise String.equals
     * decides.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Example: POI id 7 and a null name give 31*7 + 0 = 217; a non-null name adds its String
        // hash instead. Int overflow simply wraps, and the result stays consistent with equals.
        return 31 * m_PoiId + (name == null ? 0 : name.hashCode());
    }
}
