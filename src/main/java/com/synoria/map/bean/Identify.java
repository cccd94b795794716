/*
 * Serializable holder that copies the name and integer latitude and longitude out of a
 * StaticPOIInfo once, at construction, and afterwards only returns them through getters.
 */
package com.synoria.map.bean;

import com.synoria.bean.StaticPOIInfo;
import java.io.Serializable;

public class Identify implements Serializable {
    private String staticName;
    private int staticLat;
    private int staticLng;

    /** Names the offline place the user claims by its stored name and position. */
    public Identify(StaticPOIInfo info) {
        // A null info leaves the name null and both coordinates at 0.
        if (info != null) {
            staticName = info.m_sStaticName;
            staticLat = info.m_nStaticLat;
            staticLng = info.m_nStaticLng;
        }
    }

    public String getStaticName() {
        return staticName;
    }

    public int getStaticLat() {
        return staticLat;
    }

    public int getStaticLng() {
        return staticLng;
    }
}
