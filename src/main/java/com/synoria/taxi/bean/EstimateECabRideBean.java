/*
 * Read-only ride estimate: whether it succeeded, the currency, the highest cost as a float, and
 * the car type.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class EstimateECabRideBean implements Serializable {
    private boolean success;
    private String currency;
    private float costMax;
    private int eCabCarType;

    public boolean isSuccess() {
        return success;
    }

    public String getCurrency() {
        return currency;
    }

    public float getCostMax() {
        return costMax;
    }

    /**
     * Named after the field eCabCarType.
     */
    public int geteCabCarType() {
        return eCabCarType;
    }
}
