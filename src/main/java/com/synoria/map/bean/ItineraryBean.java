/*
 * Holds an itinerary: ids, creation and stay dates as text, a list of hotel confirmations, a price
 * and a currency code. Private helpers pull the address, phone, guest counts and room name from
 * the first confirmation, and from its first hotel where needed. They return "" or 0 whenever that
 * path is missing. getOrderInfo joins these with Context labels into a multi-line block and
 * converts the price through this bean's own currency string.
 */
package com.synoria.map.bean;

import android.content.Context;

import com.common.utils.R;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.io.Serializable;
import java.util.List;

public class ItineraryBean implements Serializable {
    
    private long itineraryId;//	The itinerary id assigned by Expedia 
    private long affiliateId;//	The affiliate id used by Expedia 
    private String creationDate;// 	The date this itinerary was created 
    private String itineraryStartDate;// 	The start date of the first hotel that was booked in this itinerary 
    private String itineraryEndDate;// 	The end date of the last hotel that was booked in this itinerary 
    private String affiliateCustomerId;// 	Unique identifier assigned by OTA to the customer/itinerary 
    /**
     * Only element 0 is read by the helpers below; any further confirmations do not appear in
     * getOrderInfo.
     */
    private List<HotelConfirmationBean> HotelConfirmation;// 	The array of HotelConfirmation structures 
    private RateInfo RateInfos;
    /**
     * Amount in the unit named by currency; getOrderInfo converts it using that string.
     */
    private float price;
    private String currency;
    
    public ItineraryBean(){
        
    }
    
    

    public float getPrice() {
        return price;
    }



    public String getCurrency() {
        return currency;
    }



    public void setCurrency(String currency) {
        this.currency = currency;
    }



    public void setPrice(float price) {
        this.price = price;
    }



    /**
     * A null list, an empty list or an empty hotel list throws inside the try and leaves "", so
     * the address line shows a blank value instead of failing.
     */
    private String getHotelAddress(){
        String s = "";
        try {
            s = HotelConfirmation.get(0).getHotel().get(0).getAddress1();
        } catch (Exception e) {
        }
        return s;
    }
    
    /**
     * Same pattern as getHotelAddress: the first hotel of the first confirmation, or "" when
     * either is absent.
     */
    private String getPhoneNumber(){
        String s = "";
        try {
            s = HotelConfirmation.get(0).getHotel().get(0).getPhone();
        } catch (Exception e) {
        }
        return s;
    }
    
    /**
     * Falls back to 0 when the first confirmation is missing, and getOrderInfo then shows that 0
     * through the plural format.
     */
    private int getAdultNum(){
        int i = 0;
        try {
            i = HotelConfirmation.get(0).getNumberOfAdults();
        } catch (Exception e) {
        }
        return i;
    }
    
    private int getChildrenNum(){
        int i =0;
        try {
            i = HotelConfirmation.get(0).getNumberOfChildren();
        } catch (Exception e) {
        }
        return i;
    }
    
    private String getRoomName(){
        String s = "";
        try {
            s = HotelConfirmation.get(0).getRoomDescription();
        } catch (Exception e) {
        }
        return s;
    }
    
    /**
     * Dates are appended as stored text, not parsed or reformatted, and the block ends with a
     * trailing "\n".
     */
    public String getOrderInfo(Context mContext){
        StringBuffer sb = new StringBuffer();
        sb.append(mContext.getString(R.string.sAddress) + " " + getHotelAddress());
        sb.append("\n");
        sb.append(mContext.getString(R.string.sHotelPhoneWithColon) +" "+ getPhoneNumber());
        sb.append("\n");
        sb.append(mContext.getString(R.string.sHotelCheckIn) + ": " + itineraryStartDate);
        sb.append("\n");
        sb.append(mContext.getString(R.string.sHotelCheckOut) +": " +itineraryEndDate);
        sb.append("\n");
        sb.append(mContext.getString(R.string.sRoomTypeWithColon) +" " + getRoomName());
        sb.append("\n");
        sb.append(mContext.getString(R.string.sTravelerNumberWithColon)+ " ");
        int adultNum = getAdultNum();
        if (adultNum == 1) {
            sb.append(mContext.getString(R.string.s1Adult));
        }else
            sb.append(String.format(mContext.getString(R.string.sSeveralAdults), adultNum));
        int childNum = getChildrenNum();
        // The children part is added only for a nonzero count, so the 0 fallback hides it.
        if (childNum!=0) {
            sb.append(", ");
            if (childNum==1) {
                sb.append(mContext.getString(R.string.s1Child));
            }else
                sb.append(String.format(mContext.getString(R.string.sSeveralChildren), childNum));
        }
        sb.append("\n");
        // Uses UnitConvert.getCurrencyByStr on this bean's currency, unlike HotelOrderBean, which
        // takes the app-wide current currency.
        sb.append(mContext.getString(R.string.sTotalWithColon) + " " + Tools.getDisplayPrice(Tools.getPriceByUnit(price, UnitConvert.getCurrencyByStr(currency))) + " " + Tools.getShowUnit());
        sb.append("\n");
        sb.append(mContext.getString(R.string.sBookingDateWithColon) + " " + creationDate);
        sb.append("\n");
        return sb.toString();
    }
    
    public long getItineraryId() {
        return itineraryId;
    }
    public void setItineraryId(long itineraryId) {
        this.itineraryId = itineraryId;
    }
    public long getAffiliateId() {
        return affiliateId;
    }
    public void setAffiliateId(long affiliateId) {
        this.affiliateId = affiliateId;
    }
    public String getCreationDate() {
        return creationDate;
    }
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
    public String getItineraryStartDate() {
        return itineraryStartDate;
    }
    public void setItineraryStartDate(String itineraryStartDate) {
        this.itineraryStartDate = itineraryStartDate;
    }
    public String getItineraryEndDate() {
        return itineraryEndDate;
    }
    public void setItineraryEndDate(String itineraryEndDate) {
        this.itineraryEndDate = itineraryEndDate;
    }
    public String getAffiliateCustomerId() {
        return affiliateCustomerId;
    }
    public void setAffiliateCustomerId(String affiliateCustomerId) {
        this.affiliateCustomerId = affiliateCustomerId;
    }
    public List<HotelConfirmationBean> getHotelConfirmation() {
        return HotelConfirmation;
    }
    public void setHotelConfirmation(List<HotelConfirmationBean> hotelConfirmation) {
        // Stores the caller's list reference without copying, so later changes to that list show
        // up here.
        HotelConfirmation = hotelConfirmation;
    }

}
