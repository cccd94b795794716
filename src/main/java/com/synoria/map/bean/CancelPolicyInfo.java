/*
 * One entry of a CancelPolicyInfoList: an amount, a percent, a night count, the cancel time as
 * text and a window start in hours, all with getters only.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class CancelPolicyInfo implements Serializable {
    private float amount;
    private float percent;
    private int nightCount;
    private String cancelTime;
    private long startWindowHours;

    public float getAmount() {
        return amount;
    }

    public float getPercent() {
        return percent;
    }

    public int getNightCount() {
        return nightCount;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public long getStartWindowHours() {
        return startWindowHours;
    }
}
