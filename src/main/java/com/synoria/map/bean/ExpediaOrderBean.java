/*
 * Holds one hotel booking's result as text and numbers: ids, contact email, hotel location, stay
 * dates, room, rate, status code and cancellation data, each filled through its setter. A few
 * getters convert on read. The gross profit string becomes a float, the confirmation value becomes
 * an array split on commas, and the status code becomes a string resource id. getSimpleOrderInfo
 * turns the arrival and departure strings into one localized line with a night count, and it needs
 * an Android Context for the labels. The class is Serializable, so whatever objects are stored in
 * confirmationNumbers and cancelPolicyInfoList must themselves be serializable for serialization
 * to succeed.
 */
package com.synoria.map.bean;

import android.content.Context;
import android.text.TextUtils;

import com.common.utils.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpediaOrderBean implements Serializable {
    
    /**
     * Typed Object so any value can be stored; it is only read back through its toString in
     * getConfirmationNumbers.
     */
    private Object confirmationNumbers;//--A list of confirmation numbers given for each room booked
    private String orderId;//--the OrderId for the ongoing itinerary
    /**
     * Kept as a string; the setter takes it unparsed and the getter parses it.
     */
    private String grossProfitOnline;//--the Gross Profit Online for the room booked
    private String chargeableCurrency;//--The currency Code for the chargeable rate
    private String email;//--Email address given
    private long itineraryId;//--ItineraryId for the current itinerary
    private boolean processedWithConfirmation;//--Whether itinerary processing has completed successfully
    private String errorText;//--Any error text in case itinerary processing failed.
    private String hotelReplyText;//--If there is any specific hotel reply text
    private String supplierType;//--Supplier Type
    /**
     * Two-letter code that getBookingStatus maps to a status label.
     */
    private String reservationStatusCode;//--The latest reservation status code for each room
    private boolean existingItinerary;//--whether this was received as an existing itinerary
    private int numberOfRoomsBooked;//--number of rooms booked
    private String checkInInstructions;//--in case there are special checkin instructions
    private String specialCheckInInstructions;//--special check-in instructions
    
    /**
     * getSimpleOrderInfo expects the MM/dd/yyyy pattern here and in departureDate.
     */
    private String arrivalDate;//--i.e. check-in date
    private String departureDate;//--i.e. check-out date
    private String hotelName;//--Hotel name
    private String hotelAddress;//--hotel address
    private String hotelCity;//--Hotel city
    private String hotelStateProvinceCode;//--Hotel state province
    private String hotelCountryCode;//--Hotel country
    private String hotelPostalCode;//--hotel postal code
    private String roomDescription;//--Actual room description
    private int rateOccupancyPerRoom;//--actual room occupancy
    private String cancellationPolicy;//--Cancellation policy
    /**
     * Amount only; its currency is held separately in chargeableCurrency.
     */
    private float chargeableRate;//--Hotel rate
    private CancelPolicyInfoList cancelPolicyInfoList;
    
    
    
    /**
     * Leaves every field at its Java default (null strings, zero numbers, false flags) until the
     * setters run.
     */
    public ExpediaOrderBean(){
    }

    /**
     * Parses the stored string on every call. A null or malformed value throws inside the try and
     * yields 0, so 0 can mean either no profit or no usable value. "12.5" gives 12.5f.
     */
    public float getGrossProfitOnline(){
        float f = 0;
        try {
            f = Float.parseFloat(grossProfitOnline);
        } catch (Exception e) {
        }
        return f;
    }
    
    
    public String getOrderId() {
        return orderId;
    }



    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }



    public void setGrossProfitOnline(String grossProfitOnline) {
        this.grossProfitOnline = grossProfitOnline;
    }



    public String getChargeableCurrency() {
        return chargeableCurrency;
    }



    public void setChargeableCurrency(String chargeableCurrency) {
        this.chargeableCurrency = chargeableCurrency;
    }



    /**
     * Returns null, not an empty array, when nothing was set, so callers must check. Otherwise the
     * value's text is split at each comma: "A1,B2" gives {"A1", "B2"}, text with no comma gives a
     * one-element array, and spaces next to commas stay in the parts.
     */
    public String[] getConfirmationNumbers() {
        return confirmationNumbers==null ? null : confirmationNumbers.toString().split(",");
    }



    public String getEmail() {
        return email;
    }



    public void setEmail(String email) {
        this.email = email;
    }



    public long getItineraryId() {
        return itineraryId;
    }



    public void setItineraryId(long itineraryId) {
        this.itineraryId = itineraryId;
    }



    /**
     * Accepts any object; only its toString matters to getConfirmationNumbers.
     */
    public void setConfirmationNumbers(Object confirmationNumbers) {
        this.confirmationNumbers = confirmationNumbers;
    }



    public boolean isProcessedWithConfirmation() {
        return processedWithConfirmation;
    }



    public void setProcessedWithConfirmation(boolean processedWithConfirmation) {
        this.processedWithConfirmation = processedWithConfirmation;
    }



    public String getErrorText() {
        return errorText;
    }



    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }



    public String getHotelReplyText() {
        return hotelReplyText;
    }



    public void setHotelReplyText(String hotelReplyText) {
        this.hotelReplyText = hotelReplyText;
    }



    public String getSupplierType() {
        return supplierType;
    }



    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }



    public String getReservationStatusCode() {
        return reservationStatusCode;
    }



    public void setReservationStatusCode(String reservationStatusCode) {
        this.reservationStatusCode = reservationStatusCode;
    }



    public boolean isExistingItinerary() {
        return existingItinerary;
    }



    public void setExistingItinerary(boolean existingItinerary) {
        this.existingItinerary = existingItinerary;
    }



    public int getNumberOfRoomsBooked() {
        return numberOfRoomsBooked;
    }



    public void setNumberOfRoomsBooked(int numberOfRoomsBooked) {
        this.numberOfRoomsBooked = numberOfRoomsBooked;
    }



    public String getCheckInInstructions() {
        return checkInInstructions;
    }



    public void setCheckInInstructions(String checkInInstructions) {
        this.checkInInstructions = checkInInstructions;
    }



    public String getSpecialCheckInInstructions() {
        return specialCheckInInstructions;
    }



    public void setSpecialCheckInInstructions(String specialCheckInInstructions) {
        this.specialCheckInInstructions = specialCheckInInstructions;
    }



    public String getArrivalDate() {
        return arrivalDate;
    }



    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }



    public String getDepartureDate() {
        return departureDate;
    }



    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }



    public String getHotelName() {
        return hotelName;
    }



    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }



    public String getHotelAddress() {
        return hotelAddress;
    }



    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }



    public String getHotelCity() {
        return hotelCity;
    }



    public void setHotelCity(String hotelCity) {
        this.hotelCity = hotelCity;
    }



    public String getHotelStateProvinceCode() {
        return hotelStateProvinceCode;
    }



    public void setHotelStateProvinceCode(String hotelStateProvinceCode) {
        this.hotelStateProvinceCode = hotelStateProvinceCode;
    }



    public String getHotelCountryCode() {
        return hotelCountryCode;
    }



    public void setHotelCountryCode(String hotelCountryCode) {
        this.hotelCountryCode = hotelCountryCode;
    }



    public String getHotelPostalCode() {
        return hotelPostalCode;
    }



    public void setHotelPostalCode(String hotelPostalCode) {
        this.hotelPostalCode = hotelPostalCode;
    }



    public String getRoomDescription() {
        return roomDescription;
    }



    public void setRoomDescription(String roomDescription) {
        this.roomDescription = roomDescription;
    }



    public int getRateOccupancyPerRoom() {
        return rateOccupancyPerRoom;
    }



    public void setRateOccupancyPerRoom(int rateOccupancyPerRoom) {
        this.rateOccupancyPerRoom = rateOccupancyPerRoom;
    }



    public String getCancellationPolicy() {
        return cancellationPolicy;
    }



    public void setCancellationPolicy(String cancellationPolicy) {
        this.cancellationPolicy = cancellationPolicy;
    }



    public float getChargeableRate() {
        return chargeableRate;
    }



    public void setChargeableRate(float chargeableRate) {
        this.chargeableRate = chargeableRate;
    }




    /**
     * Builds a one-line, comma-separated summary of check-in date, check-out date and nights, with
     * labels taken from the given Context.
     */
    public String getSimpleOrderInfo(Context mContext){
        StringBuffer sb = new StringBuffer();
        // Read only after both parses succeed; the catch returns before these zeros could be used.
        long checkIn = 0;
        long checkOut = 0;
        // checkIn is parsed first, so a bad arrival date skips the departure parse and goes
        // straight to the fallback.
        try {
            // If either date cannot be parsed, the raw values are shown without a night count.
            checkIn = DateUtils.getTime(arrivalDate, "MM/dd/yyyy").getTime();
            checkOut = DateUtils.getTime(departureDate, "MM/dd/yyyy").getTime();
        } catch (Exception e) {
            // The fallback keeps the stored strings as they are, so an unset date appears as
            // "null".
            return mContext.getString(R.string.sHotelCheckIn) + ": " + arrivalDate + ", "
                    + mContext.getString(R.string.sHotelCheckOut) + ": " + departureDate;
        }
        // The output pattern puts the day first, so the shown date reads in a different order from
        // the stored MM/dd/yyyy text.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Tools.getAppLocale());
        // new Date(checkIn) reuses the parsed milliseconds, so only the layout changes between
        // stored and shown text.
        sb.append(mContext.getString(R.string.sHotelCheckIn) + ": " + sdfDate.format(new Date(checkIn)));
        sb.append(", ");
        sb.append(mContext.getString(R.string.sHotelCheckOut) +": " +sdfDate.format(new Date(checkOut)));
        sb.append(", ");
        // Whole days, rounded so a daylight-saving hour does not change the count. A 3-day span is
        // 259,200,000 ms / 86,400,000 = 3. The divisor 1000*60*60*24 still fits in an int.
        int days = DateUtils.nights(checkIn, checkOut);
        // A span shorter than half a day rounds to 0 and is shown as 1 night.
        if (days==0) {
            days = 1;
        }
        // Only exactly 1 takes the singular label; 0 never reaches here, and a negative count from
        // a departure before arrival takes the plural.
        if (days==1) {
            sb.append( days + " " + mContext.getString(R.string.sNight) );
        }else
            sb.append( days + " " + mContext.getString(R.string.sNights) );
        
        return sb.toString();
    }
    
    
    /**
     * @return the string resource id describing the reservation status
     */
    public int getBookingStatus(){
        // Default for null and for any code not listed below, so an unknown code reads the same as
        // "DT".
        int resId = R.string.sOrderStatusDeleteItinerary;
        // TextUtils.equals accepts null, so a null code falls through every branch without an
        // exception.
        if (TextUtils.equals(reservationStatusCode, "CF")) {
            resId = R.string.sOrderStatusConfirmed;
        } else if(TextUtils.equals(reservationStatusCode, "CX")){
            resId = R.string.sOrderStatusCancelled;
        } else if(TextUtils.equals(reservationStatusCode,"UC")){
            resId = R.string.sOrderStatusUnconfirmed;
        } else if(TextUtils.equals(reservationStatusCode,"PS")){
            resId = R.string.sOrderStatusPendingSupplier;
        } else if(TextUtils.equals(reservationStatusCode,"ER")){
            resId = R.string.sOrderStatusError;
        }  else if(TextUtils.equals(reservationStatusCode,"DT")){
            // Same resource as the default set above.
            resId = R.string.sOrderStatusDeleteItinerary;
        }
        return resId;
    }



    public CancelPolicyInfoList getCancelPolicyInfoList() {
        return cancelPolicyInfoList;
    }



    public void setCancelPolicyInfoList(CancelPolicyInfoList cancelPolicyInfoList) {
        this.cancelPolicyInfoList = cancelPolicyInfoList;
    }
}
