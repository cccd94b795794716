/*
 * Serializable pair of an id and an update time, which can be set but not read back through its
 * methods.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

public class LoadMoreExpBean implements Serializable {
    private long id;
    private long updateTime;

    public void setId(long id) {
        this.id = id;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
