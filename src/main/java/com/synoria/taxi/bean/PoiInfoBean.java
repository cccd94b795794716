/*
 * Holds a place's text content and its PhotoInfo list, both exposed only through getters and
 * filled by deserialization.
 */
package com.synoria.taxi.bean;

import com.synoria.map.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

public class PoiInfoBean implements Serializable {
    private String content;
    private List<PhotoInfo> photo;

    public String getContent() {
        return content;
    }

    public List<PhotoInfo> getPhoto() {
        return photo;
    }
}
