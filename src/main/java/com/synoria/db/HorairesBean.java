/*
 * Serializable holder of one opening slot: a week value with open and close times, all plain ints
 * set and read without checks.
 */
package com.synoria.db;

import java.io.Serializable;

public class HorairesBean implements Serializable {
    private int week;
    private int openTime;
    private int closeTime;

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }
}
