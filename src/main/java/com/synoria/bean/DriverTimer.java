/*
 * Serializable holder of one long time, with a getter and no setter.
 */
package com.synoria.bean;

import java.io.Serializable;

public class DriverTimer implements Serializable {
    private long time;

    public long getTime() {
        return time;
    }
}
