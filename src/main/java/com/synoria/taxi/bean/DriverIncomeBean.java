/*
 * One entry in a driver's account: creation time, an int value and a type, which the two constants
 * tell apart.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class DriverIncomeBean implements Serializable {
    private int id;
    private long userId;
    private long createTime;
    private int value;
    /**
     * Compared against STYLE_INCOME (0) and STYLE_EXPENDITURE (1); a new bean starts as income
     * because int fields default to 0.
     */
    private int type;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** type of an income entry. */
    public static final int STYLE_INCOME = 0;
    /** type of an expenditure entry. */
    public static final int STYLE_EXPENDITURE = 1;
}
