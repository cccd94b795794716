/*
 * Holds one user-written entry as a serializable bean: a user id, a content string, x and y as
 * doubles, a photos string and a creation time, each with a plain getter and setter except id.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

public class ExperienceSaveBean implements Serializable {
    private int id;
    private long userId;
    private String content;
    private double x;
    private double y;
    private String photos;
    /**
     * Kept as a bare long with no unit set here, so it stays 0 until setCreateTime is called.
     */
    private long createTime;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
