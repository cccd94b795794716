/*
 * Holds a user's profile and position. The id, nickname, image, avatar, city, miles, category,
 * lat, lng, gender and follower flag are read through getters. The poiId, like, talk and read
 * counts and the summary are only written through setters.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class BoobuzInfoBean implements Serializable {
    /**
     * _id has no accessor and is separate from id, which is a long.
     */
    private int _id;
    private String city;
    private long updateTime;
    private long id;
    private String nickname;
    private String image;
    private int miles;
    private String category;
    private double lat;
    private double lng;
    private int gender;
    /**
     * A Boolean rather than a boolean, so it can be null, and unboxing it without a check throws.
     */
    private Boolean isMyFollower;
    private String avatar;
    /**
     * An int here, while BoobuzParamInfo keeps poiId as a long.
     */
    private int poiId;
    private int likeNum;
    private int talkNum;
    private int readNum;
    private String summary;

    public String getCity() {
        return city;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImage() {
        return image;
    }

    public int getMiles() {
        return miles;
    }

    public String getCategory() {
        return category;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getGender() {
        return gender;
    }

    public Boolean getIsMyFollower() {
        return isMyFollower;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setTalkNum(int talkNum) {
        this.talkNum = talkNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
