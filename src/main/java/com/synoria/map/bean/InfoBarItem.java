/*
 * A mutable record with public fields, holding one map item of any kind: points of interest,
 * footprints, Boobuz entries, snapshots, experiences, trips or products. m_OrigPoitype selects
 * which id fields equals compares. m_sBookingId carries an id that GetExpediaBookingId cuts out
 * and IsExpediaPOI tests.
 */
package com.synoria.map.bean;

import android.text.TextUtils;

import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.utils.Constant;

import java.io.Serializable;
import java.util.List;

public class InfoBarItem implements Serializable{

    
    public String m_sContent;
    public String m_strResultText = null;
    public String m_sStaticName;
    public double m_fx = 0.0;
    public double m_fy = 0.0;
    public long m_nStaticLat ;
    public long m_nStaticLng ;
    public int m_eItemCategory;

    public String address;
    public String poiAddress;
    public String poiDistance;
    public String photoString;
    public String userString;
    public long m_lDateTime;
    public int m_nFootprintPos;
    
    public int m_OrigPoitype = 0;
    public int m_poiSponsorType = 0;
    public int m_poiRecommendedType = 0;
    /**
     * Starts empty rather than null so GetExpediaBookingId can call indexOf on a fresh item;
     * setting it to null makes that call throw NullPointerException.
     */
    public String m_sBookingId = "";
    public int m_nPoiId = 0;
    
    public String remark = "";
    public String typeNameRemark = "";
    public String m_strSimpleName = "";
    public long m_nSmallPicId = 0;
    public int m_nPackageId = 0;
    
    public String m_iconName = "";
    
    public int m_nLikeNum = 0;
    public int m_nDisLikeNum = 0;
    public int m_nReadNum = 0;
    public int m_nTripId = 0;
    public long m_lTripId = 0;
    
    public int m_brandtype = 0;
    public boolean m_bContainHouseNumber = false;
    public boolean m_bPureDigitHouseBlock = false;
    public long m_lOnlinePoiId = 0;
    public boolean isBoobuz = false;
    public boolean isMineBoobuz = false;
    public long m_lBoobuzUserId = 0;
    public int next_poiId = 0;
    public int next_poiType = 0;
    public  String m_sZipFullPath = "";
    public boolean m_bOpen = false;
    public boolean m_bHasOnlineInfo = false;
    public boolean bProduct =false;
    public boolean showPosition = true;
    public boolean experienceDeleted = false;
    public boolean isClickNotification =false;
    public boolean isClickJump2Boobuz = true;
    public boolean m_bHasGeneInfo = false;
    public boolean m_bAutoLike = false;
    
    public boolean isCacheSnapShot = false;
    public boolean isSharePoi = false;
    public boolean m_bBoobuzMale = true;
    public int m_nBoobuzProfileType = 0;
    public long experienceId;
    public List<ExperienceInfo> experienceInfos;
    public ExperienceInfo experienceInfo;
    public String notificationMsgType;
    
    public long snapShotId;
    public String nickName;
    public String userAvatar;
    public int momentType;
    public List<PhotoInfo> momentAttachments;

    public FilterConditionBean filterBean;
    public boolean bAlwaysShowPosition = false;
    public boolean isShowRecommendedPoi = false;
    
    public boolean isClickMapPOI = false;
    public boolean isLandmarkRotation = false;
    public boolean isLandMark = false;
    
    public boolean isViatorPoi = false;
    
    public long productId;
    public float showPrice;
    public int showUnit;
    public boolean isShowPrice;
    public boolean isShowHoverBtn = false;
    public int hoverType = 0;
    
    public InfoBarItem(){
    }
    
    
    
    /**
     * The fields that decide equality are chosen by the m_OrigPoitype of the other item. Both
     * items must have the same m_OrigPoitype to be equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // A same-reference check returns before any field is read.
        if (this == o) {
            result = true;
        }else if(o==null){
            result = false;
        }else if (o instanceof InfoBarItem && ((InfoBarItem) o).m_OrigPoitype==m_OrigPoitype) {
            InfoBarItem it = (InfoBarItem) o;
            // the identifying fields depend on the type of the other item
            if (it.m_OrigPoitype==Constant.POI_TYPE_FOOTPRINT) {
                // Footprints match on position alone: two with m_nFootprintPos 3 are equal even if
                // their coordinates or text differ.
                result = it.m_nFootprintPos==m_nFootprintPos;
            }else if(it.m_OrigPoitype==Constant.POI_TYPE_BOOBUZ){
                result = it.m_lBoobuzUserId==m_lBoobuzUserId;
            }else if(it.m_OrigPoitype==Constant.POI_TYPE_SNAPSHOT){
                // Snapshots need both the local and the online POI id to match.
                result = it.m_nPoiId==m_nPoiId && it.m_lOnlinePoiId==m_lOnlinePoiId;
            }else if(it.m_OrigPoitype==Constant.POI_TYPE_EXPERIENCE){
                result = it.experienceId==experienceId;
            }else if(it.m_OrigPoitype==Constant.POI_TYPE_TRIP){
                result = it.m_lTripId==m_lTripId;
            }
            else {
                // Every type not listed above falls back to m_nPoiId.
                result = it.m_nPoiId==m_nPoiId && it.m_OrigPoitype==m_OrigPoitype;
            }
        }
        return result;
    }
    
    /**
     * to distinguish if current poi is expedia poi
     */
    public boolean IsExpediaPOI(){
        // Needs both a hotel recommended type and a nonempty id from GetExpediaBookingId; either
        // one alone returns false.
        return (Constant.IsRecom_HOTEL(m_poiRecommendedType) && !TextUtils.isEmpty(GetExpediaBookingId()));
    }

    
    /**
     * Reads the isViatorPoi flag only; unlike IsExpediaPOI, it does not look at the booking id.
     */
    public boolean IsViatorPOI(){
        return isViatorPoi;
    }
    
    /**
     * Returns the text between the first character and the first ";E". For "X123;E9" the marker
     * sits at 4, which gives "123". When the marker is missing or starts the string it returns "",
     * and at index 1 substring(1, 1) also gives "".
     */
    public String GetExpediaBookingId(){
        int nIndex = m_sBookingId.indexOf(";E");
        if( nIndex>0)
        {
            return m_sBookingId.substring(1, nIndex);
        }
        return "";
    }
}
