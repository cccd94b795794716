/*
 * Groups a user's orders under shared totals: currency, receipt and total amounts as strings, the
 * user id, an order type and a list of NewOrderBean entries, filled mostly through setters.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;
import java.util.List;

public class NewOrderInfoBean implements Serializable {
    private String currency;
    private String receiptAmount;
    private String totalAmount;
    /**
     * Each entry carries its own currency and amounts; nothing here keeps the list's sums in step
     * with the totals above.
     */
    private List<NewOrderBean> list;
    private long userId;
    private String orderType;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setReceiptAmount(String receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setList(List<NewOrderBean> list) {
        this.list = list;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
