/*
 * Wraps the full PoiInfoBean in a public information field, which getInformation also returns.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class GetPOIFullInforBean implements Serializable {
    public PoiInfoBean information;

    public PoiInfoBean getInformation() {
        return information;
    }
}
