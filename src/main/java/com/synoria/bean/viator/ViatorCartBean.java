/*
 * Serializable cart line: a count, a band name and a float price, each readable through a getter
 * only.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class ViatorCartBean implements Serializable {
    private int count;
    private String bandName;
    private float price;

    public int getCount() {
        return count;
    }

    public String getBandName() {
        return bandName;
    }

    public float getPrice() {
        return price;
    }
}
