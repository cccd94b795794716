/*
 * Serializable holder of the photos attached to one experience entry.
 */
package com.synoria.chat.bean;

import com.synoria.map.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

public class ExperienceAttachmentBean implements Serializable {
    private List<PhotoInfo> photos;

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }
}
