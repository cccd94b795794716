/*
 * A saved address record that stands in as a BaseSearchItem, holding a place name and simple name,
 * coordinates in pointx and pointy, the time it was recorded, and point-of-interest details such
 * as ids, category, type and a static position. Only recordTime can be changed here, since every
 * other field has just a getter and its value must come from outside this class.
 */
package com.synoria.map.bean;

public class AdressHistoryRecordBean extends BaseSearchItem {
    private int id;
    private String sPlaceName;
    private int m_eItemCategory;
    private double pointx;
    private double pointy;
    /**
     * Nothing here sets this automatically, so a record keeps 0 until setRecordTime is called.
     */
    private long recordTime;
    private String simpleName;
    private int m_nSmallPicId;
    private int m_poiSponsorType;
    private int m_OrigPoitype;
    private String m_sZipFullPath;
    private boolean m_bContainHouseNumber;
    private int m_poiId;
    private int m_brandtype;
    private int m_poiRecommendedType;
    private boolean bOnlinePOI;
    /**
     * This server id is a long, while m_poiId is an int.
     */
    private long m_lServerPoiId;
    private String m_sStaticName;
    /**
     * The static position is kept in ints, unlike pointx and pointy, which are doubles.
     */
    private int m_nStaticLat;
    private int m_nStaticLng;

    public int getId() {
        return id;
    }

    public String getsPlaceName() {
        return sPlaceName;
    }

    public int getM_eItemCategory() {
        return m_eItemCategory;
    }

    public double getPointx() {
        return pointx;
    }

    public double getPointy() {
        return pointy;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public int getM_nSmallPicId() {
        return m_nSmallPicId;
    }

    public int getM_poiSponsorType() {
        return m_poiSponsorType;
    }

    public int getM_OrigPoitype() {
        return m_OrigPoitype;
    }

    public String getM_sZipFullPath() {
        return m_sZipFullPath;
    }

    public boolean isM_bContainHouseNumber() {
        return m_bContainHouseNumber;
    }

    public int getM_poiId() {
        return m_poiId;
    }

    public int getM_brandtype() {
        return m_brandtype;
    }

    public int getM_poiRecommendedType() {
        return m_poiRecommendedType;
    }

    public boolean isbOnlinePOI() {
        return bOnlinePOI;
    }

    public long getM_lServerPoiId() {
        return m_lServerPoiId;
    }

    public String getM_sStaticName() {
        return m_sStaticName;
    }

    public int getM_nStaticLat() {
        return m_nStaticLat;
    }

    public int getM_nStaticLng() {
        return m_nStaticLng;
    }
}
