/*
 * Wraps a place's list of PhotoInfo, returned as held by getPhotos.
 */
package com.synoria.taxi.bean;

import com.synoria.map.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

public class GetPOIPhotosBean implements Serializable {
    private List<PhotoInfo> photos;

    public List<PhotoInfo> getPhotos() {
        return photos;
    }
}
