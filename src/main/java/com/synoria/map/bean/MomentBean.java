/*
 * Serializable record of one posted moment: its id and type, the author's id, its text, a float
 * position, address and city, attached photos, like, view and comment counts, creation time and
 * rank. Only the like count, view count, content and view type have setters, so those are the
 * fields this class lets a caller change after the object is filled.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class MomentBean implements Serializable {
    private int likeNum;
    private int viewNum;
    private int momentType;
    private long momentId;
    private int commentNum;
    private String content;
    private float posY;
    private float posX;
    private long userId;
    private String address;
    private String city;
    /**
     * getAttachments returns this same list rather than a copy, and it stays null when nothing set
     * it.
     */
    private List<PhotoInfo> attachments;
    /**
     * Kept apart from momentType and, unlike it, writable through setViewType.
     */
    private int viewType;
    private long createTime;
    private float rank;

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public int getMomentType() {
        return momentType;
    }

    public long getMomentId() {
        return momentId;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosX() {
        return posX;
    }

    public long getUserId() {
        return userId;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public List<PhotoInfo> getAttachments() {
        return attachments;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public float getRank() {
        return rank;
    }
}
