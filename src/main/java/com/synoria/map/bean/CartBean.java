package com.synoria.map.bean;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.viator.ViatorCartBean;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CartBean implements Serializable {
    private int id;
    private int type;
    private String hotelDescrip;
    private String roomUrl;
    private float grossProfitOnline;
    private float hotelTotalGrossProfitOnline;
    private int unit;
    private boolean bPayNow;
    private float hotelTotalPrice;
    private float hotelTotalLaterPrice;
    private int coupon;
    private float hotelTotalBasePrice;
    private String viatorDescrip;
    private int pictureId;
    private String path;
    private float viatorBookingTotalPrice;
    private float viatorDisplayPrice;
    private int count;
    private String name;
    public POIDetailBookInfoBean poiDetailBookInfoBean;
    public String bookingId;
    private float price;
    private Map<String,String> langService;
    private String roomName;
    private long productId;
    private float nights;
    private String rateCode;
    private String roomTypeCode;
    private String bookInfoStr;
    private Map<Long,ViatorCartBean> viatorCartBeanMap;
    private String viatorCartBeanMapStr;
    private BedTypeBean bedTypeBean;
    private String bedTypeStr;
    private List<BedTypeBean> bedTypeBeanList;
    private String bedTypeListStr;
    private List<Surcharge> surchargeList;
    private String surchargeListStr;
    private List<ViatorBookingQuestions> bookingQuestionses;
    private String bookingQuestionseStr;
    private String langServiceStr;
    private long userId;
    private String hotelId;
    private long checkIn;
    private long checkOut;
    private String address;
    private String supplierType;
    private String smokingPreferences;
    private String roomGroup;
    private String checkInInstruction;
    private String roomArea;
    private float taxPrice;
    private float basePrice;
    private boolean bFreeCancel;
    private String cancellationPolicyStr;
    private String rateKey;
    private float payLaterPrice;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHotelDescrip() {
        return hotelDescrip;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public void setGrossProfitOnline(float grossProfitOnline) {
        this.grossProfitOnline = grossProfitOnline;
    }

    public float getHotelTotalGrossProfitOnline() {
        return hotelTotalGrossProfitOnline;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public boolean isbPayNow() {
        return bPayNow;
    }

    public void setbPayNow(boolean bPayNow) {
        this.bPayNow = bPayNow;
    }

    public float getHotelTotalPrice() {
        return hotelTotalPrice;
    }

    public float getHotelTotalLaterPrice() {
        return hotelTotalLaterPrice;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public float getHotelTotalBasePrice() {
        return hotelTotalBasePrice;
    }

    public String getViatorDescrip() {
        return viatorDescrip;
    }

    public int getPictureId() {
        return pictureId;
    }

    public String getPath() {
        return path;
    }

    public float getViatorBookingTotalPrice() {
        return viatorBookingTotalPrice;
    }

    public float getViatorDisplayPrice() {
        return viatorDisplayPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public POIDetailBookInfoBean getPoiDetailBookInfoBean() {
        return poiDetailBookInfoBean;
    }

    public void setPoiDetailBookInfoBean(POIDetailBookInfoBean poiDetailBookInfoBean) {
        this.poiDetailBookInfoBean = poiDetailBookInfoBean;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Map<String,String> getLangService() {
        return langService;
    }

    public void setLangService(Map<String,String> langService) {
        this.langService = langService;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public float getNights() {
        return nights;
    }

    public String getRateCode() {
        return rateCode;
    }

    public void setRateCode(String rateCode) {
        this.rateCode = rateCode;
    }

    public String getRoomTypeCode() {
        return roomTypeCode;
    }

    public void setRoomTypeCode(String roomTypeCode) {
        this.roomTypeCode = roomTypeCode;
    }

    public String getBookInfoStr() {
        return bookInfoStr;
    }

    public void setBookInfoStr(String bookInfoStr) {
        this.bookInfoStr = bookInfoStr;
    }

    public Map<Long,ViatorCartBean> getViatorCartBeanMap() {
        return viatorCartBeanMap;
    }

    public void setViatorCartBeanMap(Map<Long,ViatorCartBean> viatorCartBeanMap) {
        this.viatorCartBeanMap = viatorCartBeanMap;
    }

    public String getViatorCartBeanMapStr() {
        return viatorCartBeanMapStr;
    }

    public void setViatorCartBeanMapStr(String viatorCartBeanMapStr) {
        this.viatorCartBeanMapStr = viatorCartBeanMapStr;
    }

    public BedTypeBean getBedTypeBean() {
        return bedTypeBean;
    }

    public void setBedTypeBean(BedTypeBean bedTypeBean) {
        this.bedTypeBean = bedTypeBean;
    }

    public String getBedTypeStr() {
        return bedTypeStr;
    }

    public void setBedTypeStr(String bedTypeStr) {
        this.bedTypeStr = bedTypeStr;
    }

    public List<BedTypeBean> getBedTypeBeanList() {
        return bedTypeBeanList;
    }

    public void setBedTypeBeanList(List<BedTypeBean> bedTypeBeanList) {
        this.bedTypeBeanList = bedTypeBeanList;
    }

    public String getBedTypeListStr() {
        return bedTypeListStr;
    }

    public void setBedTypeListStr(String bedTypeListStr) {
        this.bedTypeListStr = bedTypeListStr;
    }

    public List<Surcharge> getSurchargeList() {
        return surchargeList;
    }

    public void setSurchargeList(List<Surcharge> surchargeList) {
        this.surchargeList = surchargeList;
    }

    public String getSurchargeListStr() {
        return surchargeListStr;
    }

    public void setSurchargeListStr(String surchargeListStr) {
        this.surchargeListStr = surchargeListStr;
    }

    public List<ViatorBookingQuestions> getBookingQuestionses() {
        return bookingQuestionses;
    }

    public void setBookingQuestionses(List<ViatorBookingQuestions> bookingQuestionses) {
        this.bookingQuestionses = bookingQuestionses;
    }

    public String getBookingQuestionseStr() {
        return bookingQuestionseStr;
    }

    public void setBookingQuestionseStr(String bookingQuestionseStr) {
        this.bookingQuestionseStr = bookingQuestionseStr;
    }

    public String getLangServiceStr() {
        return langServiceStr;
    }

    public void setLangServiceStr(String langServiceStr) {
        this.langServiceStr = langServiceStr;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public void setCheckIn(long checkIn) {
        this.checkIn = checkIn;
    }

    public void setCheckOut(long checkOut) {
        this.checkOut = checkOut;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public void setSmokingPreferences(String smokingPreferences) {
        this.smokingPreferences = smokingPreferences;
    }

    public void setRoomGroup(String roomGroup) {
        this.roomGroup = roomGroup;
    }

    public void setCheckInInstruction(String checkInInstruction) {
        this.checkInInstruction = checkInInstruction;
    }

    public void setRoomArea(String roomArea) {
        this.roomArea = roomArea;
    }

    public void setTaxPrice(float taxPrice) {
        this.taxPrice = taxPrice;
    }

    public void setBasePrice(float basePrice) {
        this.basePrice = basePrice;
    }

    public void setbFreeCancel(boolean bFreeCancel) {
        this.bFreeCancel = bFreeCancel;
    }

    public void setCancellationPolicyStr(String cancellationPolicyStr) {
        this.cancellationPolicyStr = cancellationPolicyStr;
    }

    public void setRateKey(String rateKey) {
        this.rateKey = rateKey;
    }

    public void setPayLaterPrice(float payLaterPrice) {
        this.payLaterPrice = payLaterPrice;
    }
}
