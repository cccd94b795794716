/*
 * A product id, unit price and count fixed by the constructor and read back through getters, with
 * no setters; these entries fill OrderInfoBean's product list.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class ProductPriceBean implements Serializable {
    private long productId;
    private float price;
    private int count;

    public ProductPriceBean(long productId, float price, int count) {
        this.productId = productId;
        this.price = price;
        this.count = count;
    }

    public long getProductId() {
        return productId;
    }

    public float getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }
}
