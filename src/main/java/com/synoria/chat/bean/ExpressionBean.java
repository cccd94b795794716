/*
 * Serializable record of a long time and an encoding string, each with a getter and setter; id has
 * neither.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

public class ExpressionBean implements Serializable {
    private int id;
    private long time;
    private String encoding;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
