/*
 * Holds a user account: contact data and password, names and birth date, licence numbers with
 * postcodes, plate and vehicle fields, seat count, image strings, trade count, rank, miles, user
 * type, login id and imei. Many of the licence and vehicle fields have only getters and are filled
 * by deserialization. getMobileWithCountryCode joins the country code and mobile into one string.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    private int id;
    private String countryCode;
    private String mobile;
    private String email;
    private String nickName;
    private int gender;
    private String password;
    private String taxiLicenseNum;
    private String lastName;
    private String firstName;
    /**
     * A long with no unit stated in this class.
     */
    private long birthDate;
    private String driverLicenseNum;
    private String driverLicensePostcode;
    private String taxiLicensePostcode;
    private String plateNum;
    /**
     * A plain String field; despite its name it has nothing to do with Java constructors.
     */
    private String constructor;
    private String model;
    private String company;
    private String color;
    /**
     * Like the licence, postcode and vehicle fields above, seatNum has only a getter, so it is set
     * only by deserialization or reflection.
     */
    private int seatNum;
    private long userId;
    private String image;
    /**
     * image and nativeImageUrl are two separate strings with their own setters; nothing here
     * decides which one to show.
     */
    private String nativeImageUrl;
    private int trades;
    /**
     * rank is a float, trades and miles are ints, all 0 until set.
     */
    private float rank;
    private int miles;
    /**
     * userType can be set but has no getter in this class.
     */
    private int userType;
    /**
     * A String, kept separate from the numeric userId.
     */
    private String loginId;
    private String imei;
    private String realName;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTaxiLicenseNum() {
        return taxiLicenseNum;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public String getDriverLicenseNum() {
        return driverLicenseNum;
    }

    public String getDriverLicensePostcode() {
        return driverLicensePostcode;
    }

    public String getTaxiLicensePostcode() {
        return taxiLicensePostcode;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getConstructor() {
        return constructor;
    }

    public String getModel() {
        return model;
    }

    public String getCompany() {
        return company;
    }

    public String getColor() {
        return color;
    }

    public int getSeatNum() {
        return seatNum;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNativeImageUrl() {
        return nativeImageUrl;
    }

    public void setNativeImageUrl(String nativeImageUrl) {
        this.nativeImageUrl = nativeImageUrl;
    }

    public int getTrades() {
        return trades;
    }

    public void setTrades(int trades) {
        this.trades = trades;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /** The mobile number with its country code in front, e.g. "+33" and "612345678". */
    public String getMobileWithCountryCode() {
        // Null parts become empty strings and no separator is added: countryCode "+33" with mobile
        // null gives "+33", and both null give "".
        return (countryCode == null ? "" : countryCode) + (mobile == null ? "" : mobile);
    }
}
