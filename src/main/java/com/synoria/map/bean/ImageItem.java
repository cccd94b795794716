/*
 * Serializable record of one picked photo or video: its source path, byte length, size in pixels,
 * thumbnail and zip paths, a video flag and duration, and whether the photo is sent at full size.
 * Width, height, thumbnail path and zip path have getters but no setters here, so this class never
 * changes them after creation.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private boolean video;
    private long videoDuration;
    private String videoThumbPath;
    private int width;
    private int height;
    private String sourcePath;
    private long length;
    /**
     * Starts false. toggleBSendFullPhoto flips it, while setbSendFullPhoto sets it outright.
     */
    private boolean bSendFullPhoto;
    private String zipPath;

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoThumbPath() {
        return videoThumbPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isbSendFullPhoto() {
        return bSendFullPhoto;
    }

    public void setbSendFullPhoto(boolean bSendFullPhoto) {
        this.bSendFullPhoto = bSendFullPhoto;
    }

    public String getZipPath() {
        return zipPath;
    }

    /** Switches between sending the photo in full size and sending it scaled down. */
    public void toggleBSendFullPhoto() {
        bSendFullPhoto = !bSendFullPhoto;
    }
}
