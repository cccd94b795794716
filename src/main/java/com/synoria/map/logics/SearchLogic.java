package com.synoria.map.logics;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.db.DbUtilDao;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Debuglog;
import com.synoria.utils.MathLib;
import com.synoria.utils.UnitConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What happens with a search result or a place picked in a list: opening it on the map (as a
 * card, or with its full information), distances, highlighting and the search history.
 */
public class SearchLogic {

	/** The map shows at most this many places at once. */
	public static final int MAX_SHOWN = 200;

	private static SearchLogic instance;

	public static synchronized SearchLogic getInstance() {
		if (instance == null) {
			instance = new SearchLogic();
		}
		return instance;
	}

	// ---------------------------------------------------------------- distances

	/** Distance between two map points as text in the unit of the settings. */
	public String getDis(double x1, double y1, double x2, double y2) {
		return UnitConvert.ChangeUnit((int) MathLib.distance(x1, y1, x2, y2));
	}

	/** Metres from the map position to a point. */
	public int toCenterDis(double x, double y) {
		MPoint p = CTopWnd.GetPosition();
		if (p == null) return 0;
		return (int) MathLib.distance(p.x, p.y, x, y);
	}

	public CenterMapBean toCenterMapBean(SearchResultItem item) {
		CenterMapBean bean = new CenterMapBean();
		MPoint p = new MPoint();
		p.x = item.m_fx;
		p.y = item.m_fy;
		bean.mPoint = p;
		bean.centerMapName = item.m_strResultText;
		return bean;
	}

	// ---------------------------------------------------------------- lists and text

	/** The places of a result list: rows without a position ("view more" rows, headings) are dropped. */
	public List<SearchResultItem> getTrimList(List<SearchResultItem> list) {
		List<SearchResultItem> trimmed = new ArrayList<SearchResultItem>();
		if (list == null) return trimmed;
		for (SearchResultItem item : list) {
			if (item == null || item.m_nViewMoreCount > 0) continue;
			if (item.m_fx == 0 && item.m_fy == 0) continue;
			trimmed.add(item);
		}
		return trimmed;
	}

	/** At most MAX_SHOWN places from position start on. */
	public List<InfoBarItem> limitBeanMost200(List<InfoBarItem> list, int start) {
		List<InfoBarItem> result = new ArrayList<InfoBarItem>();
		if (list == null) return result;
		for (int i = Math.max(0, start); i < list.size() && result.size() < MAX_SHOWN; i++) {
			result.add(list.get(i));
		}
		return result;
	}

	/** Colours the ranges given as pairs of first and last index. */
	public SpannableString highLight(String text, int[] pos, int color) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		if (pos == null) return ss;
		for (int i = 0; i + 1 < pos.length; i += 2) {
			int start = Math.max(0, pos[i]);
			int end = Math.min(ss.length(), pos[i + 1] + 1);
			if (start < end) {
				ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	// ---------------------------------------------------------------- opening places on the map

	private Intent mapIntent(Activity activity, List<InfoBarItem> list, InfoBarItem item, int mode, int position) {
		List<InfoBarItem> shown = list == null ? new ArrayList<InfoBarItem>() : list;
		if (shown.size() > MAX_SHOWN) {
			int index = position >= 0 ? position : Math.max(0, shown.indexOf(item));
			shown = limitBeanMost200(shown, Math.max(0, index - MAX_SHOWN / 2));
		}
		Intent intent = new Intent(activity, MapActivity.class);
		intent.setAction("search_result");
		intent.putExtra("InfoBarItem", item);
		intent.putExtra("InfoBarList", new ArrayList<InfoBarItem>(shown));
		intent.putExtra("mode", mode);
		if (item != null && item.typeNameRemark != null) {
			intent.putExtra("poitypeName", item.typeNameRemark);
		}
		return intent;
	}

	/** Opens the place's card on the map, among the list's places. */
	public void clickItemIntentLogic(Activity activity, List<InfoBarItem> list, InfoBarItem item, int mode, int position) {
		activity.startActivity(mapIntent(activity, list, item, mode, position));
	}

	/** Opens the place on the map with its full information shown. */
	public void clickItemShowFullPoiInfo(Activity activity, List<InfoBarItem> list, InfoBarItem item, int mode, int position) {
		Intent intent = mapIntent(activity, list, item, mode, position);
		intent.putExtra("isShowFullPoi", true);
		activity.startActivity(intent);
	}

	/** Like clickItemIntentLogic, the places drawn highlighted (recommended places of a type). */
	public void clickHightItemIntentLogic(Activity activity, List<InfoBarItem> list, InfoBarItem item, int mode, int position,
										  int highLight, int recommendType) {
		activity.startActivity(highLightIntent(activity, list, item, mode, position, recommendType));
	}

	public void clickItemHightShowFullPoiInfo(Activity activity, List<InfoBarItem> list, InfoBarItem item, int mode, int position,
											  int highLight, int recommendType) {
		activity.startActivity(highLightIntent(activity, list, item, mode, position, recommendType).putExtra("isShowFullPoi", true));
	}

	private Intent highLightIntent(Activity activity, List<InfoBarItem> list, InfoBarItem item, int mode, int position,
								   int recommendType) {
		return mapIntent(activity, list, item, mode, position).putExtra("poiHighLight", 1).putExtra("nRecommendType", recommendType);
	}

	// ---------------------------------------------------------------- history

	public void saveHistoryItem(SearchResultItem item) {
		if (item == null) return;
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sPlaceName", item.m_strResultText);
		m.put("simpleName", item.m_strSimpleName);
		m.put("m_eItemCategory", item.m_eItemCategory);
		m.put("pointx", item.m_fx);
		m.put("pointy", item.m_fy);
		m.put("m_nSmallPicId", (int) item.m_lSmallPicId);
		m.put("m_poiSponsorType", item.m_poiSponsorType);
		m.put("m_OrigPoitype", item.m_OrigPoitype);
		m.put("m_sZipFullPath", item.m_sZipFullPath);
		m.put("m_bContainHouseNumber", item.m_bContainHouseNumber);
		m.put("m_poiId", item.m_poiId);
		m.put("m_brandtype", item.m_brandtype);
		m.put("m_poiRecommendedType", item.m_poiRecommendedType);
		save(m);
	}

	public void saveHistoryItem(InfoBarItem item) {
		if (item == null) return;
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sPlaceName", item.m_strResultText);
		m.put("simpleName", item.m_strSimpleName);
		m.put("m_eItemCategory", item.m_eItemCategory);
		m.put("pointx", item.m_fx);
		m.put("pointy", item.m_fy);
		m.put("m_nSmallPicId", (int) item.m_nSmallPicId);
		m.put("m_poiSponsorType", item.m_poiSponsorType);
		m.put("m_OrigPoitype", item.m_OrigPoitype);
		m.put("m_sZipFullPath", item.m_sZipFullPath);
		m.put("m_bContainHouseNumber", item.m_bContainHouseNumber);
		m.put("m_poiId", item.m_nPoiId);
		m.put("m_brandtype", item.m_brandtype);
		m.put("m_poiRecommendedType", item.m_poiRecommendedType);
		m.put("bOnlinePOI", item.m_bHasOnlineInfo);
		m.put("m_lServerPoiId", item.m_lOnlinePoiId);
		m.put("m_sStaticName", item.m_sStaticName);
		m.put("m_nStaticLat", (int) item.m_nStaticLat);
		m.put("m_nStaticLng", (int) item.m_nStaticLng);
		save(m);
	}

	/** Keeps one entry per place and name: an older entry is replaced by the new one. */
	void save(Map<String, Object> fields) {
		fields.put("recordTime", System.currentTimeMillis());
		Gson gson = new Gson();
		AdressHistoryRecordBean bean = gson.fromJson(gson.toJson(fields), AdressHistoryRecordBean.class);
		try {
			DbUtilDao.getDb().delete(AdressHistoryRecordBean.class,
					WhereBuilder.b("sPlaceName", "=", bean.getsPlaceName())
							.and("pointx", "=", bean.getPointx())
							.and("pointy", "=", bean.getPointy()));
			DbUtilDao.getDb().save(bean);
		} catch (Exception e) {
			Debuglog.i("SearchLogic", "history not saved: " + e);
		}
	}
}
