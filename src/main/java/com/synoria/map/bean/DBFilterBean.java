/*
 * Stored form of a city's hotel filter. The stay fields come from StayBean, and this class adds
 * city, price, discount, star and slider values. FilterConditionBean.setDbFilterBean reads it back
 * under separate conditions: the stay always, the guests only with a positive adult count, and the
 * prices only when they were stored in the current currency.
 */
package com.synoria.map.bean;

public class DBFilterBean extends StayBean {
    private int id;
    private int cityId;
    private int type;
    /**
     * A value of 0 or less makes FilterConditionBean skip the stored price range and its slider
     * positions.
     */
    private int maxPrice;
    private int minPrice;
    /**
     * Copied into FilterConditionBean's discount range without any check.
     */
    private int maxCoupon;
    private int minCoupon;
    /**
     * Compared with the app's current currency setting; on a mismatch the prices are not restored.
     */
    private int currencyCode;
    /**
     * Comma-separated integers, with spaces allowed: "3, 5" restores stars 3 and 5.
     */
    private String starListStr;
    /**
     * Restored as the price slider's thumb indexes, together with the prices and under the same
     * condition.
     */
    private int leftIndex;
    private int rightIndex;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public void setMaxCoupon(int maxCoupon) {
        this.maxCoupon = maxCoupon;
    }

    public void setMinCoupon(int minCoupon) {
        this.minCoupon = minCoupon;
    }

    public void setCurrencyCode(int currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setStarListStr(String starListStr) {
        this.starListStr = starListStr;
    }

    public void setLeftIndex(int leftIndex) {
        this.leftIndex = leftIndex;
    }

    public void setRightIndex(int rightIndex) {
        this.rightIndex = rightIndex;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public int getMaxCoupon() {
        return maxCoupon;
    }

    public int getMinCoupon() {
        return minCoupon;
    }

    public int getCurrencyCode() {
        return currencyCode;
    }

    public String getStarListStr() {
        return starListStr;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }
}
