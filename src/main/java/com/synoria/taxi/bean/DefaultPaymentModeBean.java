package com.synoria.taxi.bean;

import java.io.Serializable;

public class DefaultPaymentModeBean implements Serializable {
    private int id;
    private int style;
    private String accountNumber;
    private long userId;
    private long accuontId;
    private int styleString;
    private String numberDisplay;

    public void setId(int id) {
        this.id = id;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAccuontId(long accuontId) {
        this.accuontId = accuontId;
    }

    public int getStyleString() {
        return styleString;
    }

    public String getNumberDisplay() {
        return numberDisplay;
    }
}
