/*
 * Describes one payment to send: price, currency code, order id, user id and state, filled only
 * through setters, with no getters in the class.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class PaymentBean implements Serializable {
    private float price;
    private int currency;
    private long orderId;
    private long userId;
    private int state;

    public void setPrice(float price) {
        this.price = price;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setState(int state) {
        this.state = state;
    }
}
