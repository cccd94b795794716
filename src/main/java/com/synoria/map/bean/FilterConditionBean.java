/*
 * Holds the hotel search filter the user is editing: StayBean's stay and guest fields plus city,
 * map centre, admin area, price and discount ranges, chosen stars, transport filters and change
 * flags. It starts with two adults. setDbFilterBean loads a filter stored per city, taking the
 * stay and then the guests, prices and stars under their own conditions. The change flags and
 * slider indexes are plain fields that callers set and read; nothing here derives them.
 */
package com.synoria.map.bean;

import com.synoria.bean.LocomotionFilterBean;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.AdminInfo;
import android.text.TextUtils;

import com.synoria.utils.SettingUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterConditionBean extends StayBean {
    /**
     * The last stored filter handed in, kept even when it is null.
     */
    private DBFilterBean dbFilterBean;
    private int peopleCount;
    private int maxPrice;
    private int cityId;
    private MPoint mPoint;
    private String centerName;
    private AdminInfo selectAdmin;
    private boolean adminChange;
    private boolean centerChange;
    private int maxDiscount;
    private int minDiscount;
    private int minPrice;
    /**
     * Read by isBuxian() and written by setIsBuxian.
     */
    private boolean buxian;
    private List<LocomotionFilterBean> locomotionFilterBeanList;
    private int thumbLeftIndex;
    private int thumbRightIndex;
    private boolean isBuxian;
    private boolean selectedAllLocomotion;
    private boolean showNoVancy;
    private boolean hotelPeopleChanged;
    private boolean hotelDateChanged;
    /**
     * Non-null from the start. setDbFilterBean replaces it with a new list rather than clearing
     * this one.
     */
    private List<Integer> selectStar = new ArrayList<Integer>();
    private AdminInfo[] adminInfos;

    /** Two adults until set otherwise. */
    public FilterConditionBean() {
        // Uses StayBean's setter; a stored filter with a positive adult count overrides this
        // default.
        setAdultCount(2);
    }

    /**
     * Takes over the filter stored for the city: the stay, the guests and the stars, and the price
     * and discount ranges when they were stored in the current currency. Null changes nothing.
     */
    public void setDbFilterBean(DBFilterBean dbFilterBean) {
        this.dbFilterBean = dbFilterBean;
        // With null, only the reference changes; the current stay, prices, discounts and stars
        // stay as they are.
        if (dbFilterBean == null) {
            return;
        }
        setCheckIn(dbFilterBean.getCheckIn());
        setCheckOut(dbFilterBean.getCheckOut());
        // Children and room group travel with the adults. A stored adult count of 0 keeps the
        // current guests, which is two adults by default.
        if (dbFilterBean.getAdultCount() > 0) {
            setAdultCount(dbFilterBean.getAdultCount());
            setChildCount(dbFilterBean.getChildCount());
            setRoomGroup(dbFilterBean.getRoomGroup());
        }
        // Both tests must hold, or min and max price and the thumb indexes keep their values. For
        // example, a stored max price of 300 in a currency other than the current setting is
        // dropped.
        if (dbFilterBean.getMaxPrice() > 0 && dbFilterBean.getCurrencyCode() == SettingUtil.getInstance().getCurrency()) {
            minPrice = dbFilterBean.getMinPrice();
            maxPrice = dbFilterBean.getMaxPrice();
            thumbLeftIndex = dbFilterBean.getLeftIndex();
            thumbRightIndex = dbFilterBean.getRightIndex();
        }
        // Unlike the prices, the discounts are copied without a check, so a stored 0 overwrites
        // the current range.
        minDiscount = dbFilterBean.getMinCoupon();
        maxDiscount = dbFilterBean.getMaxCoupon();
        // A fresh list, so a list a caller got earlier from getSelectStar is left unchanged.
        selectStar = new ArrayList<Integer>();
        // Null or empty text leaves no stars selected.
        if (!TextUtils.isEmpty(dbFilterBean.getStarListStr())) {
            for (String star : dbFilterBean.getStarListStr().split(",")) {
                // Each part is trimmed and parsed: "3, 5" gives [3, 5]. An empty middle part, as
                // in "3,,5", or non-digits make Integer.valueOf throw NumberFormatException. A
                // trailing comma is dropped by split.
                selectStar.add(Integer.valueOf(star.trim()));
            }
        }
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public MPoint getmPoint() {
        return mPoint;
    }

    public void setmPoint(MPoint mPoint) {
        this.mPoint = mPoint;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public AdminInfo getSelectAdmin() {
        return selectAdmin;
    }

    public void setSelectAdmin(AdminInfo selectAdmin) {
        this.selectAdmin = selectAdmin;
    }

    public void setAdminChange(boolean adminChange) {
        this.adminChange = adminChange;
    }

    public boolean isCenterChange() {
        return centerChange;
    }

    public void setCenterChange(boolean centerChange) {
        this.centerChange = centerChange;
    }

    public int getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(int maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public int getMinDiscount() {
        return minDiscount;
    }

    public void setMinDiscount(int minDiscount) {
        this.minDiscount = minDiscount;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public boolean isBuxian() {
        return buxian;
    }

    public List<LocomotionFilterBean> getLocomotionFilterBeanList() {
        return locomotionFilterBeanList;
    }

    public void setLocomotionFilterBeanList(List<LocomotionFilterBean> locomotionFilterBeanList) {
        this.locomotionFilterBeanList = locomotionFilterBeanList;
    }

    public int getThumbLeftIndex() {
        return thumbLeftIndex;
    }

    public void setThumbLeftIndex(int thumbLeftIndex) {
        this.thumbLeftIndex = thumbLeftIndex;
    }

    public int getThumbRightIndex() {
        return thumbRightIndex;
    }

    public void setThumbRightIndex(int thumbRightIndex) {
        this.thumbRightIndex = thumbRightIndex;
    }

    /**
     * Writes buxian, the field that isBuxian() returns.
     */
    public void setIsBuxian(boolean isBuxian) {
        this.buxian = isBuxian;
    }

    public void setSelectedAllLocomotion(boolean selectedAllLocomotion) {
        this.selectedAllLocomotion = selectedAllLocomotion;
    }

    public boolean isShowNoVancy() {
        return showNoVancy;
    }

    public void setShowNoVancy(boolean showNoVancy) {
        this.showNoVancy = showNoVancy;
    }

    public boolean isHotelPeopleChanged() {
        return hotelPeopleChanged;
    }

    public void setHotelPeopleChanged(boolean hotelPeopleChanged) {
        this.hotelPeopleChanged = hotelPeopleChanged;
    }

    public boolean isHotelDateChanged() {
        return hotelDateChanged;
    }

    public void setHotelDateChanged(boolean hotelDateChanged) {
        this.hotelDateChanged = hotelDateChanged;
    }

    /**
     * Returns the live list, so changes made by callers alter this filter.
     */
    public List<Integer> getSelectStar() {
        return selectStar;
    }

    public void setSelectStar(List<Integer> selectStar) {
        this.selectStar = selectStar;
    }

    public AdminInfo[] getAdminInfos() {
        return adminInfos;
    }

    public void setAdminInfos(AdminInfo[] adminInfos) {
        this.adminInfos = adminInfos;
    }
}
