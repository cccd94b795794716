/*
 * One search result row. It extends BaseSearchItem with a category, result index, house-number
 * flags, place type and id, float coordinates, display and short names, and picture source fields.
 * It also carries distance text, positions to highlight in the text, an image name and a view-more
 * count.
 */
package com.synoria.bean;

import com.synoria.map.bean.BaseSearchItem;

public class SearchResultItem extends BaseSearchItem {
    public int m_eItemCategory;
    public int m_nNormalResultIndex;
    public boolean m_bContainHouseNumber;
    public boolean m_bPureDigitHouseBlock;
    public int m_OrigPoitype;
    public int m_brandtype;
    public String m_strResultText;
    public long m_lTripId;
    public int m_poiId;
    public float m_fx;
    public float m_fy;
    public int m_poiRecommendedType;
    public int m_poiSponsorType;
    public String m_strSimpleName;
    public int m_nPackageId;
    public String m_sZipFullPath;
    public long m_lSmallPicId;
    public String m_strDistance;
    public int[] m_arrHighLightPos;
    public String m_strBeginImageName;
    public int m_nViewMoreCount;
}
