/*
 * Serializable star filter entry holding a star count, a list position and a checked state.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class StarBean implements Serializable {
    private int starNum;
    private int listViewPos;
    private boolean isChecked;
    private boolean checked;

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public void setListViewPos(int listViewPos) {
        this.listViewPos = listViewPos;
    }

    /**
     * Writes both isChecked and checked. isChecked() reads only checked, and this is the only
     * setter, so the two always stay equal.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
        this.checked = isChecked;
    }

    public boolean isChecked() {
        return checked;
    }
}
