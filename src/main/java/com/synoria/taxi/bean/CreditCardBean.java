/*
 * Holds a stored card: its number, style, owner names, security code, times, and the ids of the
 * card and its user. Only the card number, style, id and user id can be read; the other fields can
 * only be set here.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class CreditCardBean implements Serializable {
    /**
     * _id and id are separate fields; only id has a getter, and neither has a setter.
     */
    private int _id;
    private String cardNum;
    private int style;
    private long id;
    private long userId;
    /**
     * creatTime and updateTime are ints, while expireTime is a long.
     */
    private int creatTime;
    private long expireTime;
    private String firstName;
    private String lastName;
    private int securityCode;
    private int updateTime;

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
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

    public void setCreatTime(int creatTime) {
        this.creatTime = creatTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSecurityCode(int securityCode) {
        this.securityCode = securityCode;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }
}
