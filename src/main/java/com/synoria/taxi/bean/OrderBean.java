/*
 * Carries one taxi order between screens: order id, sending and receiving user ids, addresses with
 * coordinates, passengers, time, type, message, cancel reason, price and currency. The driver list
 * screens switch on state to choose where a tapped order opens, and set state and toUserId when a
 * driver takes an order.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
    private int id;
    /**
     * Boxed but preset to 0, so it stays non-null unless null is set; DriverCustomerListFragment
     * unboxes it in a switch, which throws NullPointerException on null.
     */
    private Integer state = 0;
    private long orderId;
    private long toUserId;
    private String depAdd;
    private String desAdd;
    /**
     * Departure and destination each have a y/x pair; with getters only, they are filled by
     * deserialization.
     */
    private double depY;
    private double depX;
    private double desY;
    private double desX;
    private long fromUserId;
    /**
     * Boxed, so a missing passenger count stays null rather than 0.
     */
    private Integer passengerNum;
    private long time;
    private Integer orderType;
    private String message;
    private String cancleReason;
    /**
     * A float price with an int currency code, unlike the string amounts in NewOrderBean.
     */
    private float price;
    private int currency;

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getDepAdd() {
        return depAdd;
    }

    public String getDesAdd() {
        return desAdd;
    }

    public double getDepY() {
        return depY;
    }

    public double getDepX() {
        return depX;
    }

    public double getDesY() {
        return desY;
    }

    public double getDesX() {
        return desX;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public Integer getPassengerNum() {
        return passengerNum;
    }

    public long getTime() {
        return time;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public String getMessage() {
        return message;
    }

    public String getCancleReason() {
        return cancleReason;
    }

    public void setCancleReason(String cancleReason) {
        this.cancleReason = cancleReason;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }
}
