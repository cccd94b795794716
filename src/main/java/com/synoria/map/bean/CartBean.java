/*
 * Models one cart line, either a hotel room (type 1) or another item such as a tour or product.
 * Room totals multiply a per-night price by getNights, which counts whole days between checkIn and
 * checkOut, then add taxPrice once and multiply by count. Tour totals sum each ViatorCartBean's
 * price times its count, and coupon is applied as the percentage kept. Many objects have a String
 * twin field set on its own, and nothing here converts between the two. equals and hashCode
 * identify a line by what was bought rather than by count or price.
 */
package com.synoria.map.bean;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CartBean implements Serializable {
    private int id;
    /**
     * The value 1 marks a hotel room, and getNights, equals and hashCode branch on it; every other
     * value is treated alike.
     */
    private int type;
    private String roomUrl;
    private float grossProfitOnline;
    private int unit;
    /**
     * Part of a room's identity in equals, and no total here reads it.
     */
    private boolean bPayNow;
    /**
     * For tours, the percentage of the price kept; only values from 1 to 99 change
     * getViatorDisplayPrice.
     */
    private int coupon;
    private int pictureId;
    private String path;
    /**
     * The number of rooms or items; room totals multiply by it, but it is not part of equals.
     */
    private int count;
    private String name;
    public POIDetailBookInfoBean poiDetailBookInfoBean;
    /**
     * Public with no accessor; for non-room lines it is part of the identity in equals.
     */
    public String bookingId;
    /**
     * The per-night price for a room, and a tour's fallback total when it has no age-band entries.
     */
    private float price;
    private Map<String,String> langService;
    /**
     * Read alike by getHotelDescrip, getViatorDescrip and getRoomName.
     */
    private String roomName;
    private long productId;
    private String rateCode;
    private String roomTypeCode;
    private String bookInfoStr;
    /**
     * Only the values are used here, and the Long keys are not read.
     */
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
    /**
     * In milliseconds, as getNights divides their difference by a day's worth of them.
     */
    private long checkIn;
    private long checkOut;
    private String address;
    private String supplierType;
    private String smokingPreferences;
    private String roomGroup;
    private String checkInInstruction;
    private String roomArea;
    /**
     * Added once per room, not per night.
     */
    private float taxPrice;
    /**
     * The per-night price before discount, used only by getHotelTotalBasePrice.
     */
    private float basePrice;
    private boolean bFreeCancel;
    private String cancellationPolicyStr;
    private String rateKey;
    /**
     * The per-night price for paying later, used only by getHotelTotalLaterPrice.
     */
    private float payLaterPrice;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The room booked (the cart row's second line under the hotel's name). */
    public String getHotelDescrip() {
        return roomName;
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

    /** The gift of all rooms and nights. */
    public float getHotelTotalGrossProfitOnline() {
        // For example, 5 per night, 3 nights and 2 rooms give 30.
        return grossProfitOnline * getNights() * count;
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

    /** Paid now: the nights at the room price plus the taxes of the stay, for each room. */
    public float getHotelTotalPrice() {
        // For example, price 100, 3 nights, tax 20 and 2 rooms give (300 + 20) * 2 = 640.
        return (price * getNights() + taxPrice) * count;
    }

    /** Paid at the hotel: the same at the pay-later price. */
    public float getHotelTotalLaterPrice() {
        // When left unset, payLaterPrice is 0, so the result is only the tax times count.
        return (payLaterPrice * getNights() + taxPrice) * count;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    /** The total before the hotel's discount. */
    public float getHotelTotalBasePrice() {
        // This has the same shape as getHotelTotalPrice, so the two can be compared: base 120
        // against price 100 for 3 nights and 2 rooms is 120 apart.
        return (basePrice * getNights() + taxPrice) * count;
    }

    /** The tour's option booked. */
    public String getViatorDescrip() {
        // Returns roomName, the same field that getHotelDescrip returns, and a tour line keeps its
        // option name there.
        return roomName;
    }

    public int getPictureId() {
        return pictureId;
    }

    public String getPath() {
        return path;
    }

    /** The tour's price for all its travellers (each age band's price times its count), or its price. */
    public float getViatorBookingTotalPrice() {
        // A null or empty map falls back to price, and otherwise price is ignored; for example,
        // bands of 30 × 2 and 15 × 1 give 75.
        if (viatorCartBeanMap == null || viatorCartBeanMap.isEmpty()) {
            return price;
        }
        float total = 0;
        for (ViatorCartBean b : viatorCartBeanMap.values()) {
            total += b.getPrice() * b.getCount();
        }
        return total;
    }

    /** What the tour costs after its discount (coupon is the percentage kept; 0 means none given). */
    public float getViatorDisplayPrice() {
        float total = getViatorBookingTotalPrice();
        // For example, a total of 75 with coupon 80 passes 6000 and 100 to Tools.operFloat, while
        // a coupon of 0, 100 or above returns the total as it is.
        return coupon > 0 && coupon < 100 ? Tools.operFloat(total * coupon, 100f, 4) : total;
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

    /** Nights of a room's stay (1 for anything else). */
    public float getNights() {
        // Any non-room line, and any stay whose checkOut is not after checkIn (such as both left
        // at 0), counts as one night.
        if (type != 1 || checkOut <= checkIn) {
            return 1;
        }
        // The day count is rounded to the nearest whole day with a minimum of 1, so 2.4 days count
        // as 2, 2.6 count as 3, under half a day counts as 1, and 259200000 ms counts as 3.
        return Math.max(1, Math.round((checkOut - checkIn) / (24 * 3600 * 1000f)));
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

    public String getRoomName() {
        return roomName;
    }

    public String getHotelId() {
        return hotelId;
    }

    public long getCheckIn() {
        return checkIn;
    }

    public long getCheckOut() {
        return checkOut;
    }

    public String getAddress() {
        return address;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public String getRoomGroup() {
        return roomGroup;
    }

    public String getCheckInInstruction() {
        return checkInInstruction;
    }

    public String getRoomArea() {
        return roomArea;
    }

    public float getTaxPrice() {
        return taxPrice;
    }

    public boolean isbFreeCancel() {
        return bFreeCancel;
    }

    public String getCancellationPolicyStr() {
        return cancellationPolicyStr;
    }

    public String getRateKey() {
        return rateKey;
    }

    public float getPayLaterPrice() {
        return payLaterPrice;
    }

    /**
     * Null-safe equality: two nulls are equal, but one null against a value is not.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * One cart line per thing bought: a room by its hotel, rate, room type, stay, guests and way of
     * paying; anything else by its kind, name (a product's name carries its chosen options),
     * product id and booking id. The count and prices are not part of it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CartBean)) return false;
        CartBean b = (CartBean) o;
        // Lines of different types never match, so a room and a product with the same name stay
        // separate lines.
        if (type != b.type) return false;
        if (type == 1) {
            // A room's identity includes its stay and its pay-now choice, so the same room on
            // other dates or paid later becomes a new line; count and prices play no part.
            return same(hotelId, b.hotelId) && same(rateCode, b.rateCode) && same(roomTypeCode, b.roomTypeCode)
                    && checkIn == b.checkIn && checkOut == b.checkOut && same(roomGroup, b.roomGroup) && bPayNow == b.bPayNow;
        }
        // A null name or bookingId matches only another null.
        return same(name, b.name) && productId == b.productId && same(bookingId, b.bookingId);
    }

    @Override
    public int hashCode() {
        // Only fields that equals also compares are hashed, so equal lines always hash alike, and
        // any change to equals must keep this hash built from fields it still checks; the (int)
        // cast keeps the low 32 bits of the long.
        if (type == 1) {
            return (hotelId == null ? 0 : hotelId.hashCode()) * 31 + (rateCode == null ? 0 : rateCode.hashCode()) + (int) checkIn;
        }
        return (name == null ? 0 : name.hashCode()) * 31 + (int) productId;
    }
}
