/*
 * Holds one recommended point of interest as public fields filled by other code, and derives
 * display values from some of them. It cuts a booking id out of m_sBookingId and formats a price
 * chosen by recommendation type. It also works out whether the place is open today by parsing the
 * m_sOpeningTime JSON and caches that answer. Two beans are equal when their m_lItemId values
 * match, so hash-based collections treat entries with the same item id as one.
 */
package com.synoria.jnibean;

import android.text.TextUtils;

import com.synoria.map.bean.HotelSummary;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POIBean, save POI information
 * 
 */
public class RecommendPOIBean implements Serializable
{
	public String GetExpediaBookingId()
	{
		// Only a ";E" found after position 0 counts; the result also skips the first character, so
		// "X123;E9" yields "123", while a missing marker gives "".
		int iIndex = m_sBookingId.indexOf(";E");
		if(iIndex > 0)
		{
			return m_sBookingId.substring(1, iIndex);
		}
		return "";
		
	}
	public float getExpediaPrice(){
		// A missing summary or an unparseable low rate yields 0; a low rate of "200" gives 180.0
		// after the 0.9 factor.
		if(hotelSummary != null && hotelSummary.getLowRate() != null){
			try{
				float lowRate =  Float.parseFloat(hotelSummary.getLowRate());
				return lowRate * 0.9f;
			}catch(Exception e){
				return 0.0f;
			}
		}
		return 0.0f;
	}

	public String GetIntPriceWithUnit()
	{
		String sPrice = "";
		// Hotel-type recommendations take the summary-derived price; all others convert m_nPrice
		// with m_nUnit. In both branches a price of zero or less leaves the empty string, so
		// callers get no label.
		if(Constant.IsRecom_HOTEL(m_poiRecommendedType)){
				float fPrice = getExpediaPrice();
				if(fPrice > 0)
					sPrice = UnitConvert.getShowPriceWithUnit(fPrice, SettingUtil.getInstance().getCurrency(), false, true);
		}else{
			float fPrice = Tools.getPriceByUnit(m_nPrice, m_nUnit);
			if(fPrice > 0)
				sPrice = UnitConvert.getShowPriceWithUnit(fPrice, SettingUtil.getInstance().getCurrency(), false, true);
		}
		return sPrice;
	}

	@Override
	// 重写equals和hashcode的方法
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		RecommendPOIBean that = (RecommendPOIBean) obj;
		return m_lItemId == that.m_lItemId;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits the way Long.hashCode does, keeping hashCode consistent
		// with equals on m_lItemId.
		return (int) (m_lItemId ^ (m_lItemId >>> 32));
	}

	public String m_strTitle;
	public String m_strSummary;
	public int m_nPrice;
	public int m_nUnit;
	public int m_nPicId;
	public long m_lPicId;
	public float m_fPtX;
	public float m_fPtY;
	public long m_lItemId;
	public int m_poiType;
	public int m_OrigPoitype;
	public int m_poiSponsorType;
	public int m_poiRecommendedType;
	public int m_nCoupon;
	public int m_nPhotoNum;
	public float m_fRank;
	public int m_nPackageId;
	public String m_sZipFullPath;
	public int m_nLikeNumber;
	public int m_nReadNumber;
	public int m_nReviewNumber;
	public long m_lDateTime;
	public int m_nStarCuisine;
	public boolean m_bHasStarCuisine;
	public String m_sBookingId;
	public String m_sOnlineRelativePath;
	public String m_sStaticName;
	public int m_nStaticLat;
	public int m_nStaticLng;
	public boolean m_bOpenToday;
	public float m_fExpediaPrice;
	public boolean m_bHasExpediaPrice;
	public String m_strAddress;
	public HotelSummary hotelSummary;
	public int searchResult;
	public String m_sOpeningTime;
	public boolean bGetOpenStatus;
	public boolean bNoVacancy;
	public boolean bGetAttractionPrice;
	public int viewType;

	public RecommendPOIBean()
	{
		m_strTitle="";
		m_strSummary="";
		m_nPrice=0;
		m_nUnit=0;
		m_nPicId=0;
		m_lPicId=0;
		m_fPtX=0.0f;
		m_fPtY=0.0f;
		m_lItemId=0;
		m_poiType=0;
		m_OrigPoitype=0;
		m_poiSponsorType=0;
		m_poiRecommendedType=0;
		// Unlike the other numeric fields, m_nCoupon starts at 100 rather than 0.
		m_nCoupon=100;
		m_nPhotoNum=0;
		m_fRank=0.0f;
		m_nPackageId=0;
		m_sZipFullPath="";
		m_nLikeNumber=0;
		m_nReadNumber=0;
		m_nReviewNumber=0;
		m_lDateTime=0;
		m_nStarCuisine=0;
		m_bHasStarCuisine=false;
		m_sBookingId="";
		m_sOnlineRelativePath="";
		m_sStaticName="";
		m_nStaticLat=0;
		m_nStaticLng=0;
		m_strAddress = "";
		m_sOpeningTime = "";
		searchResult = 0;
	}

	public boolean isOpenToday()
	{
		// After the first call the stored answer is returned as is, even if m_sOpeningTime changes
		// later. The flag is set before parsing, so an empty or failed parse is cached as closed
		// too.
		if(bGetOpenStatus)
			return m_bOpenToday;
		else
			bGetOpenStatus = true;
		if(TextUtils.isEmpty(m_sOpeningTime))
		{
			m_bOpenToday = false;
			return m_bOpenToday;
		}
		m_bOpenToday = false;
		try {
			JSONObject jsOpeningObj = new JSONObject(m_sOpeningTime);
			JSONArray jsShopArr = null;

			jsShopArr = jsOpeningObj.optJSONArray("shop");
			if (jsShopArr == null)
				return m_bOpenToday;


			if (jsShopArr.length() > 0){
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so index is 0 for Sunday;
				// Wednesday gives index 3 and so reads entry 2 of the array.
				int index = calendar.get(Calendar.DAY_OF_WEEK)-1;
				// the "shop" array starts on Monday; Sunday maps to the last entry
				JSONObject jsDateObj = jsShopArr.optJSONObject((index + 6) % 7);
				if (jsDateObj == null)
					return m_bOpenToday;
				JSONArray jsTimeArr = jsDateObj.optJSONArray("time");
				if (jsTimeArr != null){
					// A day counts as open when its "time" array has at least one entry; the
					// entries themselves are not inspected.
					if (jsTimeArr.length() > 0) {
						m_bOpenToday = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m_bOpenToday;
	}

}
