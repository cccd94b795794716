/*
 * Serializable read-only bundle of online data for a POI: a ProfileBean, a photo list, a read
 * count and a like count, each exposed only through a getter.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class PoiOnlineInfoBean implements Serializable {
    private ProfileBean profile;
    private List<PhotoInfo> photos;
    private int readNum;
    private int likeNum;

    public ProfileBean getProfile() {
        return profile;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getLikeNum() {
        return likeNum;
    }
}
