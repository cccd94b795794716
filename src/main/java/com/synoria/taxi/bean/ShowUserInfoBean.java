/*
 * Holds another user's profile for display: nickname, country code, image, gender code, real name,
 * mobile, rank, trade count and plate number.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class ShowUserInfoBean implements Serializable {
    private String nickName;
    private String countryCode;
    private String image;
    /**
     * Gender is an int code and rank a float; every field has only a getter, so values come from
     * deserialized data.
     */
    private int gender;
    private String realName;
    private String mobile;
    private float rank;
    private int trades;
    private String plateNum;

    public String getNickName() {
        return nickName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getImage() {
        return image;
    }

    public int getGender() {
        return gender;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public float getRank() {
        return rank;
    }

    public int getTrades() {
        return trades;
    }

    public String getPlateNum() {
        return plateNum;
    }
}
