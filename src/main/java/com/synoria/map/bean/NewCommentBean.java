/*
 * Serializable read-only comment record: its id, a float star rank, text, like count and attached
 * photos. It has getters and no setters, and getPhotos returns the stored list itself.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class NewCommentBean implements Serializable {
    private float rank;
    private String content;
    private List<PhotoInfo> photos;
    private int likeNum;
    private long id;

    public float getRank() {
        return rank;
    }

    public String getContent() {
        return content;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public long getId() {
        return id;
    }
}
