/*
 * Serializable holder of one nightly rate, kept as a string.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class NightlyRateBean implements Serializable {
    private String rate;

    public String getRate() {
        return rate;
    }
}
