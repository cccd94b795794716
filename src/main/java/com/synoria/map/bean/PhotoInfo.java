/*
 * Serializable record of one picture or video: a photo id plus thumbnail, full and video URLs. The
 * id can only be written here, while each URL has both a getter and a setter.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private long photoId;
    private String thumUrl;
    private String url;
    private String videoUrl;

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public String getThumUrl() {
        return thumUrl;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
