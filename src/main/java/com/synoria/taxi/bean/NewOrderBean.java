/*
 * Holds one order's money summary: currency, total and receipt amounts and order type kept as
 * strings, plus a numeric id, each with a getter and setter.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class NewOrderBean implements Serializable {
    private String currency;
    /**
     * Amounts are strings, so no arithmetic or rounding happens here; callers parse them if they
     * need numbers.
     */
    private String totalAmount;
    private String receiptAmount;
    private String orderType;
    /**
     * A long id that is 0 until set.
     */
    private long id;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getReceiptAmount() {
        return receiptAmount;
    }

    public void setReceiptAmount(String receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
