/*
 * Serializable record of one notification message: its id, the notification id, the message type
 * as a number and as text, its body, the owning user's id, a read flag held as an int, and a time.
 * msgType and time can only be written here, and id can only be read.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class NotificationBean implements Serializable {
    private int id;
    /**
     * A boxed Long, so unlike the other numeric fields it can be null.
     */
    private Long msgTypeId;
    private String msgBody;
    private int notificationId;
    private int isReaded;
    private long userId;
    private String msgType;
    private long time;

    public int getId() {
        return id;
    }

    public Long getMsgTypeId() {
        return msgTypeId;
    }

    public void setMsgTypeId(Long msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
