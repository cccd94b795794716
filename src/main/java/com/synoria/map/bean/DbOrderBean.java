/*
 * A stored order record that pairs a voucher key with the order's detail JSON string. The int id
 * has no accessors here.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class DbOrderBean implements Serializable {
    private int id;
    private String voucherKey;
    private String detailJson;

    public String getVoucherKey() {
        return voucherKey;
    }

    public void setVoucherKey(String voucherKey) {
        this.voucherKey = voucherKey;
    }

    public String getDetailJson() {
        return detailJson;
    }

    public void setDetailJson(String detailJson) {
        this.detailJson = detailJson;
    }
}
