/*
 * Describes one saved place: its POI id, an online flag, integer static coordinates and name, the
 * original POI type, place and short names, and a double point pair. Only m_poiId and sPlaceName
 * have setters, and id has no accessors.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class FavoriteBean implements Serializable {
    private int id;
    private boolean bOnlinePOI;
    private int m_poiId;
    /**
     * Integer coordinates, kept apart from the double pointx and pointy.
     */
    private int m_nStaticLat;
    private int m_nStaticLng;
    private String m_sStaticName;
    private int m_OrigPoitype;
    private String sPlaceName;
    private String simpleName;
    private double pointx;
    private double pointy;

    public boolean isbOnlinePOI() {
        return bOnlinePOI;
    }

    public int getM_poiId() {
        return m_poiId;
    }

    public void setM_poiId(int m_poiId) {
        this.m_poiId = m_poiId;
    }

    public int getM_nStaticLat() {
        return m_nStaticLat;
    }

    public int getM_nStaticLng() {
        return m_nStaticLng;
    }

    public String getM_sStaticName() {
        return m_sStaticName;
    }

    public int getM_OrigPoitype() {
        return m_OrigPoitype;
    }

    public String getsPlaceName() {
        return sPlaceName;
    }

    public void setsPlaceName(String sPlaceName) {
        this.sPlaceName = sPlaceName;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public double getPointx() {
        return pointx;
    }

    public double getPointy() {
        return pointy;
    }
}
