/*
 * Describes one product size option: a size description, unit price, count and a discount, each
 * with a getter and setter.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class ProductDetail implements Serializable {
    private String size_desc;
    private float price;
    private int count;
    /**
     * An int with no stated unit or range; nothing here applies it to the price.
     */
    private int discount;

    public String getSize_desc() {
        return size_desc;
    }

    public void setSize_desc(String size_desc) {
        this.size_desc = size_desc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
