package com.synoria.map.bean;

import com.synoria.bean.viator.ViatorCartBean;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CheckOutBean implements Serializable {
    private List<GuestInfoBean> guestList;
    private Map<Integer,ViatorBookingQuestions> questionMap;
    private Map<Long,ViatorCartBean> viatorCartBeanMap;
    private String email;
    private String phone;
    private String roomTypeCode;
    private String productCode;
    private long travelDate;
    private String selectLangService;
    private boolean hotelPickup;
    private String selectHotel;
    private CartBean cartBean;
    private String roomGroup;
    private int count;
    private BedTypeBean bedTypeBean;
    private String hotelId;
    private long checkIn;
    private long checkOut;
    private String supplierType;
    private boolean bPayNow;
    private String rateCode;
    private String rateKey;
    private int type;
    private String roomUrl;
    private List<BedTypeBean> bedTypeBeanList;
    private List<Surcharge> surchargeList;
    private int unit;
    private String roomName;
    private boolean bFreeCancel;
    private String cancellationPolicyStr;
    private String checkInInstructionStr;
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

    public void setCartBean(CartBean cartBean) {
        this.cartBean = cartBean;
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
