/*
 * Serializable record of one experience entry, holding its text, place, times, likes, comments and
 * attachments. Every field has only a setter here, so nothing in this class reads the values back.
 * Attachments and likes each appear twice, as a JSON string and as a list. Nothing here keeps each
 * pair in step.
 */
package com.synoria.chat.bean;

import java.io.Serializable;
import java.util.List;

public class ExperienceInfo implements Serializable {
    private float rank;
    /**
     * Holds the attachments as a JSON string, next to the parsed attachmentBeans list. Setting one
     * does not update the other.
     */
    private String attachJsonString;
    private List<ExperienceAttachmentBean> attachmentBeans;
    private int id;
    /**
     * Holds the likes as a JSON string, next to the userLike list and the isliked flag. None of
     * the three is derived from another here.
     */
    private String userLikeJson;
    private boolean isliked;
    private List<Integer> userLike;
    /**
     * likeNumber is stored as given and is not computed from the size of userLike.
     */
    private int likeNumber;
    private int commentNum;
    private String city;
    private String title;
    private String content;
    private long createTime;
    private long updateTime;
    private double x;
    private double y;
    private long userId;

    public void setRank(float rank) {
        this.rank = rank;
    }

    public void setAttachJsonString(String attachJsonString) {
        this.attachJsonString = attachJsonString;
    }

    public void setAttachmentBeans(List<ExperienceAttachmentBean> attachmentBeans) {
        this.attachmentBeans = attachmentBeans;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserLikeJson(String userLikeJson) {
        this.userLikeJson = userLikeJson;
    }

    public void setIsliked(boolean isliked) {
        this.isliked = isliked;
    }

    public void setUserLike(List<Integer> userLike) {
        this.userLike = userLike;
    }

    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
