/*
 * Describes one hotel room booking whose dates are epoch milliseconds, and renders it as text for
 * display. getOrderInfo gives a multi-line detail block and getSimpleOrderInfo a single
 * comma-separated line. Both read labels from the passed Context and format dates in the app
 * locale. The night count comes from getNights, which the summary and outside callers share.
 */
package com.synoria.map.bean;

import android.content.Context;

import com.common.utils.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HotelOrderBean implements Serializable{

    private String hotelName;
    private String roomName;
    private int adultNum;
    private int childNum;
    /**
     * Rooms booked; shown with the room label in getSimpleOrderInfo.
     */
    private int count;//number of room
    //booking date
    private long bookingDate;
    //order number
    private  String orderNum;
    //reference
    private String reference;
    private String phoneNumber;
    private String address;
    private int state;
    //price
    private float price;
    /**
     * Milliseconds since the epoch, as passed to new Date; checkOut uses the same unit.
     */
    private long checkIn;
    private long checkOut;
    
    public HotelOrderBean(){
        // Placeholder number shown until setPhoneNumber replaces it; the class has no getter for
        // it.
        phoneNumber = "+00 0000000000";
    }
    
    /**
     * Each part goes on its own line joined by "\n", with no newline after the final reference
     * line. Unset string fields print as "null" through concatenation.
     */
    public String getOrderInfo(Context mContext){
        StringBuffer sb = new StringBuffer();
        sb.append(mContext.getString(R.string.sAddress) + " " + address);
        sb.append("\n");
        sb.append(mContext.getString(R.string.sHotelPhoneWithColon) +" "+ phoneNumber);
        sb.append("\n");
        // The E adds the abbreviated weekday in the app locale; the same format is reused for the
        // booking date.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy E", Tools.getAppLocale());
        sb.append(mContext.getString(R.string.sHotelCheckIn) + ": " + sdfDate.format(new Date(checkIn)));
        sb.append("\n");
        sb.append(mContext.getString(R.string.sHotelCheckOut) +": " +sdfDate.format(new Date(checkOut)));
        sb.append("\n");
        sb.append(mContext.getString(R.string.sRoomTypeWithColon) +" " + roomName);
        sb.append("\n");
        sb.append(mContext.getString(R.string.sTravelerNumberWithColon)+ " ");
        // Any count other than 1, including 0, goes through the plural format with the number
        // filled in.
        if (adultNum == 1) {
            sb.append(mContext.getString(R.string.s1Adult));
        }else
            sb.append(String.format(mContext.getString(R.string.sSeveralAdults), adultNum));
        // The children part, with its leading comma, appears only for a nonzero count.
        if (childNum!=0) {
            sb.append(", ");
            if (childNum==1) {
                sb.append(mContext.getString(R.string.s1Child));
            }else
                sb.append(String.format(mContext.getString(R.string.sSeveralChildren), childNum));
        }
        sb.append("\n");
        // The currency comes from the app-wide UnitConvert setting, not from this bean, so the
        // total follows whatever currency is current when the text is built.
        sb.append(mContext.getString(R.string.sTotalWithColon) + " " + Tools.getDisplayPrice(Tools.getPriceByUnit(price, UnitConvert.getCurrentCurrency())) + " " + Tools.getShowUnit());
        sb.append("\n");
        // An unset bookingDate of 0 still formats as a real date rather than a blank.
        sb.append(mContext.getString(R.string.sBookingDateWithColon) + " " + sdfDate.format(new Date(bookingDate)));
        sb.append("\n");
        sb.append(mContext.getString(R.string.sOrderNumberWithColon) +" "+ orderNum);
        sb.append("\n");
        sb.append(mContext.getString(R.string.sProductBookingReferenceWithColon) +" " + reference);
        return sb.toString();
    }
    
    /**
     * Shorter variant: room, phone, dates without weekday, nights and rooms, all joined by ", ".
     */
    public String getSimpleOrderInfo(Context mContext){
        StringBuffer sb = new StringBuffer();
        sb.append(roomName + ", ");
        sb.append(mContext.getString(R.string.sHotelPhoneWithColon) +" "+ phoneNumber);
        sb.append(", ");
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Tools.getAppLocale());
        sb.append(mContext.getString(R.string.sHotelCheckIn) + ": " + sdfDate.format(new Date(checkIn)));
        sb.append(", ");
        sb.append(mContext.getString(R.string.sHotelCheckOut) +": " +sdfDate.format(new Date(checkOut)));
        sb.append(", ");
        // Never 0 because getNights raises 0 to 1, so a same-day stay reads as 1 night.
        int days = getNights();
        if (days==1) {
            sb.append( days + " " + mContext.getString(R.string.sNight) );
        }else
            sb.append( days + " " + mContext.getString(R.string.sNights) );
        sb.append(", ");
        if (count==1) {
            // The room label is read through the application instance rather than mContext.
            sb.append(count+ " " +SynoriaApplication.getInstance().getString(R.string.sRoom));
        }else
            sb.append(count+ " " + SynoriaApplication.getInstance().getString(R.string.sRoom));
        return sb.toString();
    }
    
    public String getHotelName() {
        return hotelName;
    }
    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }
    public String getRoomName() {
        return roomName;
    }
    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
    public int getAdultNum() {
        return adultNum;
    }
    public void setAdultNum(int adultNum) {
        this.adultNum = adultNum;
    }
    public int getChildNum() {
        return childNum;
    }
    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }
    public long getBookingDate() {
        return bookingDate;
    }
    public void setBookingDate(long bookingDate) {
        this.bookingDate = bookingDate;
    }
    public String getOrderNum() {
        return orderNum;
    }
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
    public String getReference() {
        return reference;
    }
    public void setReference(String reference) {
        this.reference = reference;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }
    public float getPrice() {
        return price;
    }
    public void setPrice(float price) {
        this.price = price;
    }
    public long getCheckIn() {
        return checkIn;
    }
    public void setCheckIn(long checkIn) {
        this.checkIn = checkIn;
    }
    public long getCheckOut() {
        return checkOut;
    }
    public void setCheckOut(long checkOut) {
        this.checkOut = checkOut;
    }
    
    /**
     * Whole days between checkIn and checkOut, rounded. 2 days plus 5 hours gives 2. Only a
     * result of 0 is raised to 1, and a negative difference is returned unchanged.
     */
    public int getNights(){
        // Works on the raw stored milliseconds, so both setCheckIn and setCheckOut must run first;
        // unset fields are 0.
        int days = DateUtils.nights(checkIn, checkOut);
        if (days==0) {
            days = 1;
        }
        return days;
    }
}
