/*
 * Serializable record of a module id, a record time and a user id.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class StaticRecordBean implements Serializable {
    private int id;
    public int moduleId;
    public long recordTime;
    public long userId;
}
