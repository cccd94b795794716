package com.synoria.map.bean;

import java.io.Serializable;

/** A moment written while offline or not yet sent: kept until the service takes it. */
public class SendMomentBean implements Serializable {
    private int id;
    private long userId;
    private int momentType;
    private String content;
    private float posX;
    private float posY;
    private long createTime;
    /** The local photo files, joined by ";". */
    private String photoPaths;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setMomentType(int momentType) {
        this.momentType = momentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPhotoPaths(String photoPaths) {
        this.photoPaths = photoPaths;
    }
}
