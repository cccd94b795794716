/*
 * Holds one saved payment account: its account number, a style code, an id and the owning user id.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class OrangePayBean implements Serializable {
    private int _id;
    private String accountNumber;
    private int style;
    /**
     * id has a getter but no setter, so outside this class it is filled only by deserialization or
     * reflection.
     */
    private long id;
    private long userId;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
