/*
 * Serializable user entry, tagged by listType with LIST_FOLLOWER or LIST_MATCH. Its fields split
 * three ways: nickName, id, lat, lng, updateTime, gender, avatar, miles, category and image have
 * getters only; poiId, talkNum, summary, photo, ownerId and listType have setters only; and
 * likeNum, readNum and rank have both, so those three can be changed on an existing entry.
 */
package com.synoria.bean;

import com.synoria.map.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

public class FollowerBean implements Serializable {
    /**
     * _id is a separate int from the long id that getId returns, and has no accessor.
     */
    private int _id;
    private String nickName;
    private long id;
    private double lat;
    private double lng;
    private long updateTime;
    private int likeNum;
    private int readNum;
    private float rank;
    private int gender;
    private String avatar;
    private int miles;
    private String category;
    private String image;
    private int poiId;
    private int talkNum;
    private String summary;
    /**
     * The photo list is stored by reference; setPhoto does not copy it.
     */
    private List<PhotoInfo> photo;
    private long ownerId;
    private int listType;

    public String getNickName() {
        return nickName;
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public int getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMiles() {
        return miles;
    }

    public String getCategory() {
        return category;
    }

    public String getImage() {
        return image;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public void setTalkNum(int talkNum) {
        this.talkNum = talkNum;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPhoto(List<PhotoInfo> photo) {
        this.photo = photo;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Any int is stored; nothing limits it to LIST_FOLLOWER or LIST_MATCH.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    /** listType of the rows that hold the user's followers. */
    public static final int LIST_FOLLOWER = 1;
    /** listType of the rows that hold the user's matches. */
    public static final int LIST_MATCH = 2;
}
