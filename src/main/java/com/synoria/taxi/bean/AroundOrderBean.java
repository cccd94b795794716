/*
 * Read-only record of one order: type, time, departure and destination addresses, depX and depY,
 * passenger count and id, each with a getter and no setter.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class AroundOrderBean implements Serializable {
    private int orderType;
    private long time;
    private double depY;
    private double depX;
    private String desAdd;
    private String depAdd;
    /**
     * The getter keeps the field's spelling: getPassengeNum.
     */
    private int passengeNum;
    private long orderId;

    public int getOrderType() {
        return orderType;
    }

    public long getTime() {
        return time;
    }

    public double getDepY() {
        return depY;
    }

    public double getDepX() {
        return depX;
    }

    public String getDesAdd() {
        return desAdd;
    }

    public String getDepAdd() {
        return depAdd;
    }

    public int getPassengeNum() {
        return passengeNum;
    }

    public long getOrderId() {
        return orderId;
    }
}
