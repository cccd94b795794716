/*
 * A serializable holder for the details shown for one place: its name and integer coordinates,
 * address, contact fields, opening time, summary and description. It also holds local photo ids
 * and paths, online photo paths, the posting user with profile numbers and like count, and a raw
 * booking string. Callers set the public fields directly. nickname is private and is read through
 * getNickname. GetExpediaBookingId derives an id from m_sBookingId.
 */
package com.synoria.bean;

import com.synoria.map.bean.InfoBarItem;
import java.io.Serializable;

public class POIDetailInfoBean implements Serializable {
    public String m_sBookingId;
    public POIDetailBookInfoBean[] m_bookinfoBeans;
    public int m_nCityId;
    public long m_lBoobuzUserId;
    public int m_lServerPoiId;
    public boolean m_bOnlinePOI;
    public String m_sStaticName;
    public int m_nStaticLat;
    public int m_nStaticLng;
    public String m_strAddress;
    public NewTripBean m_tripBean;
    public String m_sZipFullPath;
    public String m_strWebsite;
    public String m_strEmail;
    public String m_telephone;
    public String m_sOpeningTime;
    public String m_strSummary;
    public String m_strDescription;
    public boolean m_bLocalInfo;
    public boolean m_bShowTelOnTop;
    public int m_nRecommendedType;
    public int m_nOrigPoiType;
    public int m_nPackageId;
    public String m_sOnlineRelativePath;
    public long[] m_lLocalPhotoIds;
    private String nickname;
    public int m_nPoiCategory;
    public int m_nBoobuzProfileType;
    public int m_nBoobuzHatType;
    public int m_nBoobuzMilesValue;
    public boolean m_bBoobuzMale;
    public int m_nLikeNum;
    public String m_strUser;
    public long m_lDateTime;
    public String m_sUserPhotoZipFullPath;
    public int m_nUserPhotoPicId;
    public String[] m_slocalPhotoPath;
    public String[] m_sOnlinePhotoPaths;

    public String getNickname() {
        return nickname;
    }

    /**
     * The hotel's booking id: the text between the first character of m_sBookingId and the first
     * ";E" (as InfoBarItem reads it), or "" when there is none.
     */
    public String GetExpediaBookingId() {
        if (m_sBookingId == null) {
            return "";
        }
        int nIndex = m_sBookingId.indexOf(";E");
        // indexOf gives -1 when ";E" is absent and 0 when the string starts with it, and both
        // cases return "". For "A12;E" the index is 3 and the result is "12". For "A;E" the index
        // is 1 and the result is empty.
        if (nIndex > 0) {
            return m_sBookingId.substring(1, nIndex);
        }
        return "";
    }
}
