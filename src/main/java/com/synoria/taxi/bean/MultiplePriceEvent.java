/*
 * Wraps a list of ProductDetail entries; the list reference is set only by the constructor and
 * returned as is by getList.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;
import java.util.List;

public class MultiplePriceEvent implements Serializable {
    private List<ProductDetail> list;

    public MultiplePriceEvent(List<ProductDetail> list) {
        this.list = list;
    }

    public List<ProductDetail> getList() {
        return list;
    }
}
