/*
 * Serializable read-only price, kept as a string, with an extra parameter string beside it.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class PriceDataBean implements Serializable {
    private String extendParam;
    private String price;

    public String getExtendParam() {
        return extendParam;
    }

    public String getPrice() {
        return price;
    }
}
