/*
 * Holds one discovery entry: a place with its name, coordinates, address and photos, the poster's
 * profile and photos, a comment, trip data, and view and object types. Only tripInfo and address
 * can be set here; every other field is exposed through its getter alone.
 */
package com.synoria.map.bean;

import com.synoria.bean.TripPoiInfoBean;
import java.io.Serializable;
import java.util.List;

public class DiscoveryBean implements Serializable {
    /**
     * Integer latitude, kept apart from the double x and y below.
     */
    private int poiLat;
    private int poiLng;
    private String poiName;
    private TripPoiInfoBean tripInfo;
    private String address;
    private long createTimeUTC;
    private int processType;
    private NewCommentBean comment;
    /**
     * Photos of the place, kept separately from profilePhotos of the poster.
     */
    private List<PhotoInfo> poiPhotos;
    private ProfileBean profile;
    private List<PhotoInfo> profilePhotos;
    private PoiGenInfoBean poiGenInfo;
    private int viewType;
    private int objType;
    private double x;
    private double y;
    private String snapshotName;
    /**
     * A long id, unlike the int fields above, for the object that objType classifies.
     */
    private long objId;

    public int getPoiLat() {
        return poiLat;
    }

    public int getPoiLng() {
        return poiLng;
    }

    public String getPoiName() {
        return poiName;
    }

    public TripPoiInfoBean getTripInfo() {
        return tripInfo;
    }

    public void setTripInfo(TripPoiInfoBean tripInfo) {
        this.tripInfo = tripInfo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCreateTimeUTC() {
        return createTimeUTC;
    }

    public int getProcessType() {
        return processType;
    }

    public NewCommentBean getComment() {
        return comment;
    }

    public List<PhotoInfo> getPoiPhotos() {
        return poiPhotos;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public List<PhotoInfo> getProfilePhotos() {
        return profilePhotos;
    }

    public PoiGenInfoBean getPoiGenInfo() {
        return poiGenInfo;
    }

    public int getViewType() {
        return viewType;
    }

    public int getObjType() {
        return objType;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public long getObjId() {
        return objId;
    }
}
