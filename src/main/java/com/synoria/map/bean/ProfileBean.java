/*
 * Serializable read-only profile: full content, a summary, photos and an info id, each with only a
 * getter. getPhotos returns the stored list itself.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class ProfileBean implements Serializable {
    private String content;
    private List<PhotoInfo> photos;
    private String summary;
    private long inforId;

    public String getContent() {
        return content;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public String getSummary() {
        return summary;
    }

    public long getInforId() {
        return inforId;
    }
}
