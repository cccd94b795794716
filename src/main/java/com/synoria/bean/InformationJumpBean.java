/*
 * Serializable bundle of details about one POI: title, opening times, a share flag, two
 * RecommendPOIBean arrays, a resource type, trip, POI, server and package ids, a point, online
 * info and photos, contact details, a static name and coordinates, type codes, an online flag and
 * two paths. Most fields have a getter and a setter; offlineOpentime is public, and boobuzUserId
 * and m_sOnlineFolderPath can only be read. Java serialization also writes every non-null object
 * it refers to, so those classes must be Serializable too, or NotSerializableException is thrown.
 */
package com.synoria.bean;

import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import java.io.Serializable;
import java.util.List;

public class InformationJumpBean implements Serializable {
    private String title;
    /**
     * Opening times are kept twice: openTimeJson through accessors and offlineOpentime as a public
     * field; neither is derived from the other.
     */
    private String openTimeJson;
    private boolean showShare;
    public String offlineOpentime;
    /**
     * Setters store the caller's array and getters return that same array, so a change made
     * through either reference shows in both.
     */
    private RecommendPOIBean[] coffeeBean;
    private RecommendPOIBean[] somethingBean;
    /**
     * The field and its accessors are spelled reourceType; renaming the field changes the
     * Java-serialized form, so copies written before the rename do not restore it.
     */
    private int reourceType;
    private long tripId;
    private int poiId;
    /**
     * serverId is a long, while poiId and packageId are ints.
     */
    private long serverId;
    private int packageId;
    /**
     * x and y are floats and m_nStaticLat and m_nStaticLng are ints; each pair has its own setters
     * and neither is computed from the other.
     */
    private float x;
    private float y;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    /**
     * No setter writes boobuzUserId, so objects filled through setters read 0 here.
     */
    private long boobuzUserId;
    private String offLineInfoContent;
    /**
     * The accessors keep the b prefix: isbLocalInfo and setbLocalInfo.
     */
    private boolean bLocalInfo;
    /**
     * The photo list is stored by reference and stays null until set.
     */
    private List<PhotoInfo> onLinePhotoList;
    private int m_nRecommendedType;
    private int m_nOrigPoiType;
    private String tel;
    private String email;
    /**
     * tel, email and webSite are stored as given, with no format check.
     */
    private String webSite;
    private String staticPoiName;
    private int m_nStaticLat;
    private int m_nStaticLng;
    private boolean m_bOnlinePOI;
    private String m_sZipFullPath;
    /**
     * Only a getter exists, so this path stays null in objects filled through setters.
     */
    private String m_sOnlineFolderPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpenTimeJson() {
        return openTimeJson;
    }

    public void setOpenTimeJson(String openTimeJson) {
        this.openTimeJson = openTimeJson;
    }

    public boolean isShowShare() {
        return showShare;
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public RecommendPOIBean[] getCoffeeBean() {
        return coffeeBean;
    }

    public void setCoffeeBean(RecommendPOIBean[] coffeeBean) {
        this.coffeeBean = coffeeBean;
    }

    public RecommendPOIBean[] getSomethingBean() {
        return somethingBean;
    }

    public void setSomethingBean(RecommendPOIBean[] somethingBean) {
        this.somethingBean = somethingBean;
    }

    public int getReourceType() {
        return reourceType;
    }

    public void setReourceType(int reourceType) {
        this.reourceType = reourceType;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public PoiOnlineInfoBean getPoiOnlineInfoBean() {
        return poiOnlineInfoBean;
    }

    public void setPoiOnlineInfoBean(PoiOnlineInfoBean poiOnlineInfoBean) {
        this.poiOnlineInfoBean = poiOnlineInfoBean;
    }

    public long getBoobuzUserId() {
        return boobuzUserId;
    }

    public String getOffLineInfoContent() {
        return offLineInfoContent;
    }

    public void setOffLineInfoContent(String offLineInfoContent) {
        this.offLineInfoContent = offLineInfoContent;
    }

    public boolean isbLocalInfo() {
        return bLocalInfo;
    }

    public void setbLocalInfo(boolean bLocalInfo) {
        this.bLocalInfo = bLocalInfo;
    }

    public List<PhotoInfo> getOnLinePhotoList() {
        return onLinePhotoList;
    }

    public void setOnLinePhotoList(List<PhotoInfo> onLinePhotoList) {
        this.onLinePhotoList = onLinePhotoList;
    }

    public int getM_nRecommendedType() {
        return m_nRecommendedType;
    }

    public void setM_nRecommendedType(int m_nRecommendedType) {
        this.m_nRecommendedType = m_nRecommendedType;
    }

    public int getM_nOrigPoiType() {
        return m_nOrigPoiType;
    }

    public void setM_nOrigPoiType(int m_nOrigPoiType) {
        this.m_nOrigPoiType = m_nOrigPoiType;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getStaticPoiName() {
        return staticPoiName;
    }

    public void setStaticPoiName(String staticPoiName) {
        this.staticPoiName = staticPoiName;
    }

    public int getM_nStaticLat() {
        return m_nStaticLat;
    }

    public void setM_nStaticLat(int m_nStaticLat) {
        this.m_nStaticLat = m_nStaticLat;
    }

    public int getM_nStaticLng() {
        return m_nStaticLng;
    }

    public void setM_nStaticLng(int m_nStaticLng) {
        this.m_nStaticLng = m_nStaticLng;
    }

    public boolean isM_bOnlinePOI() {
        return m_bOnlinePOI;
    }

    public void setM_bOnlinePOI(boolean m_bOnlinePOI) {
        this.m_bOnlinePOI = m_bOnlinePOI;
    }

    public String getM_sZipFullPath() {
        return m_sZipFullPath;
    }

    public void setM_sZipFullPath(String m_sZipFullPath) {
        this.m_sZipFullPath = m_sZipFullPath;
    }

    public String getM_sOnlineFolderPath() {
        return m_sOnlineFolderPath;
    }
}
