/*
 * Serializable read-only surcharge: a type string and an amount as a float.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class Surcharge implements Serializable {
    private String type;
    private float amount;

    public String getType() {
        return type;
    }

    public float getAmount() {
        return amount;
    }
}
