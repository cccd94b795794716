/*
 * Serializable name and integer latitude and longitude of a fixed place.
 */
package com.synoria.bean;

import java.io.Serializable;

public class StaticPOIInfo implements Serializable {
    public String m_sStaticName;
    public int m_nStaticLat;
    public int m_nStaticLng;
}
