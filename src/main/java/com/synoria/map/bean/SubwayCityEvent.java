/*
 * Message carrying one int type, set only in the constructor and then read.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class SubwayCityEvent implements Serializable {
    private int type;

    public SubwayCityEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
