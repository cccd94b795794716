/*
 * Collects what the checkout screen needs for one cart line, which is either a hotel room or a
 * tour, plus the contact, booking-question and hotel-pickup answers set around it. setCartBean is
 * the entry point: it copies the shared fields from the CartBean, then branches on its type. For a
 * room it takes stay, rate and bed data; for a tour it takes product, date, question and age-band
 * data. Both branches build guestList with one empty GuestInfoBean per room or per traveller, and
 * callers then fill those guests through getGuestList. Most fields have only getters, so
 * setCartBean is the only way they change.
 */
package com.synoria.map.bean;

import com.synoria.bean.viator.ViatorCartBean;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckOutBean implements Serializable {
    /**
     * Rebuilt on every setCartBean call. The getter returns this list itself, so names a caller
     * sets on its guests stay in this bean.
     */
    private List<GuestInfoBean> guestList;
    private Map<Integer,ViatorBookingQuestions> questionMap;
    /**
     * Keyed by age band id, and each key becomes the bandId of that band's guests.
     */
    private Map<Long,ViatorCartBean> viatorCartBeanMap;
    private String email;
    private String phone;
    private String roomTypeCode;
    private String productCode;
    /**
     * For tours, taken from the cart line's check-in value.
     */
    private long travelDate;
    private String selectLangService;
    private boolean hotelPickup;
    private String selectHotel;
    private CartBean cartBean;
    private String roomGroup;
    /**
     * At least 1 after a non-null cart line, even if the line's own count is 0 or negative.
     */
    private int count;
    private BedTypeBean bedTypeBean;
    private String hotelId;
    private long checkIn;
    private long checkOut;
    private String supplierType;
    private boolean bPayNow;
    private String rateCode;
    private String rateKey;
    /**
     * A value of 1 selects the room branch of setCartBean, and any other value selects the tour
     * branch.
     */
    private int type;
    private String roomUrl;
    private List<BedTypeBean> bedTypeBeanList;
    private List<Surcharge> surchargeList;
    private int unit;
    private String roomName;
    private boolean bFreeCancel;
    private String cancellationPolicyStr;
    private String checkInInstructionStr;
    /**
     * For rooms it equals count, one adult name per room.
     */
    private int adultCount;
    private String title;
    private String address;
    private float price;
    private float grossProfitOnline;
    private int nights;
    private float taxFeePrice;
    private float payLaterPrice;
    private String roomArea;
    private int pictureId;
    private String path;
    /**
     * A tour's option, which the cart line carries in its room name.
     */
    private String option;
    private float viatorBookingTotalPrice;
    private List<ViatorBookingQuestions> questionses;

    public List<GuestInfoBean> getGuestList() {
        return guestList;
    }

    public Map<Integer,ViatorBookingQuestions> getQuestionMap() {
        return questionMap;
    }

    public void setQuestionMap(Map<Integer,ViatorBookingQuestions> questionMap) {
        this.questionMap = questionMap;
    }

    public Map<Long,ViatorCartBean> getViatorCartBeanMap() {
        return viatorCartBeanMap;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoomTypeCode() {
        return roomTypeCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public long getTravelDate() {
        return travelDate;
    }

    public String getSelectLangService() {
        return selectLangService;
    }

    public void setSelectLangService(String selectLangService) {
        this.selectLangService = selectLangService;
    }

    public boolean isHotelPickup() {
        return hotelPickup;
    }

    public String getSelectHotel() {
        return selectHotel;
    }

    public void setSelectHotel(String selectHotel) {
        this.selectHotel = selectHotel;
    }

    /**
     * Takes over a cart line: a room's hotel, rate, stay and prices with one guest (a name per
     * room) for each room booked, or a tour's product, option, travel date and age bands with one
     * guest per traveller. A null line leaves everything empty.
     */
    public void setCartBean(CartBean cartBean) {
        this.cartBean = cartBean;
        // A new list on each call, so guests from an earlier line never carry over.
        guestList = new ArrayList<GuestInfoBean>();
        // A null line empties only the guest list; every other field keeps what an earlier call
        // set.
        if (cartBean == null) {
            return;
        }
        type = cartBean.getType();
        title = cartBean.getName();
        // Clamped so a room line yields at least one guest: a count of 0 becomes 1, giving one
        // guest and adultCount 1.
        count = Math.max(1, cartBean.getCount());
        unit = cartBean.getUnit();
        price = cartBean.getPrice();
        roomName = cartBean.getRoomName();
        roomTypeCode = cartBean.getRoomTypeCode();
        roomUrl = cartBean.getRoomUrl();
        cancellationPolicyStr = cartBean.getCancellationPolicyStr();
        bFreeCancel = cartBean.isbFreeCancel();
        pictureId = cartBean.getPictureId();
        path = cartBean.getPath();
        // Fields of the branch not taken are not cleared, so they keep any values from an earlier
        // call with the other type.
        if (type == 1) {
            hotelId = cartBean.getHotelId();
            address = cartBean.getAddress();
            checkIn = cartBean.getCheckIn();
            checkOut = cartBean.getCheckOut();
            nights = (int) cartBean.getNights();
            supplierType = cartBean.getSupplierType();
            bPayNow = cartBean.isbPayNow();
            rateCode = cartBean.getRateCode();
            rateKey = cartBean.getRateKey();
            roomGroup = cartBean.getRoomGroup();
            bedTypeBean = cartBean.getBedTypeBean();
            bedTypeBeanList = cartBean.getBedTypeBeanList();
            surchargeList = cartBean.getSurchargeList();
            checkInInstructionStr = cartBean.getCheckInInstruction();
            roomArea = cartBean.getRoomArea();
            grossProfitOnline = cartBean.getGrossProfitOnline();
            payLaterPrice = cartBean.getPayLaterPrice();
            // the taxes of the stay for one room
            taxFeePrice = cartBean.getTaxPrice();
            adultCount = count;
            // One guest per room, all sharing the line's single bed type object. For example,
            // count 3 gives three guests and adultCount 3.
            for (int i = 0; i < count; i++) {
                GuestInfoBean guest = new GuestInfoBean();
                guest.setBedTypeBean(bedTypeBean);
                guestList.add(guest);
            }
        } else {
            // The tour's product code is read from the line's bookingId field.
            productCode = cartBean.bookingId;
            travelDate = cartBean.getCheckIn();
            option = cartBean.getRoomName();
            viatorCartBeanMap = cartBean.getViatorCartBeanMap();
            questionses = cartBean.getBookingQuestionses();
            viatorBookingTotalPrice = cartBean.getViatorDisplayPrice();
            // Without a band map, the tour gets no guests.
            if (viatorCartBeanMap != null) {
                for (Map.Entry<Long, ViatorCartBean> band : viatorCartBeanMap.entrySet()) {
                    // One guest per traveller of each band, numbered within the band. A band named
                    // "Adult" with count 2 gives "Adult 1" and "Adult 2", both with that band's
                    // id. Bands are visited in the map's iteration order.
                    for (int i = 0; i < band.getValue().getCount(); i++) {
                        GuestInfoBean guest = new GuestInfoBean();
                        guest.setBandId(band.getKey());
                        guest.setDescriptionName(band.getValue().getBandName() + " " + (i + 1));
                        guestList.add(guest);
                    }
                }
            }
        }
    }

    public String getRoomGroup() {
        return roomGroup;
    }

    public int getCount() {
        return count;
    }

    public BedTypeBean getBedTypeBean() {
        return bedTypeBean;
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

    public String getSupplierType() {
        return supplierType;
    }

    public boolean isbPayNow() {
        return bPayNow;
    }

    public String getRateCode() {
        return rateCode;
    }

    public String getRateKey() {
        return rateKey;
    }

    public int getType() {
        return type;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public List<BedTypeBean> getBedTypeBeanList() {
        return bedTypeBeanList;
    }

    public List<Surcharge> getSurchargeList() {
        return surchargeList;
    }

    public int getUnit() {
        return unit;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean isbFreeCancel() {
        return bFreeCancel;
    }

    public String getCancellationPolicyStr() {
        return cancellationPolicyStr;
    }

    public String getCheckInInstructionStr() {
        return checkInInstructionStr;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public float getPrice() {
        return price;
    }

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public int getNights() {
        return nights;
    }

    public float getTaxFeePrice() {
        return taxFeePrice;
    }

    public float getPayLaterPrice() {
        return payLaterPrice;
    }

    public String getRoomArea() {
        return roomArea;
    }

    public int getPictureId() {
        return pictureId;
    }

    public String getPath() {
        return path;
    }

    public String getOption() {
        return option;
    }

    public float getViatorBookingTotalPrice() {
        return viatorBookingTotalPrice;
    }

    public List<ViatorBookingQuestions> getQuestionses() {
        return questionses;
    }
}
