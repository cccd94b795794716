package com.synoria.map.fragments;

import android.text.TextUtils;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.utils.Constant;

/**
 * The Boobuz users on the map of one profile category ("all" for every one), optionally only
 * those whose name holds the filter text.
 */
public class BoobuzFragment extends NearFragment {
	private String category = "all";
	private String condition = "";

	public BoobuzFragment() {
		setPoiType(Constant.POI_TYPE_BOOBUZ);
	}

	public void setCategory(String category) {
		this.category = category == null ? "all" : category;
	}

	public void setTypeName(String typeName) {
		setCategoryName(typeName);
	}

	/** Lists only the users whose name holds the text; empty lists all. */
	public void filter(String condition) {
		this.condition = condition == null ? "" : condition;
		resetDate();
	}

	@Override
	protected SearchResultItem[] loadItems() {
		return CTopWnd.Search(condition, false, false, poiType);
	}

	@Override
	protected boolean keep(SearchResultItem item) {
		if (!"all".equals(category)) {
			try {
				if (item.m_brandtype != Integer.parseInt(category))
					return false;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return TextUtils.isEmpty(condition) || (item.m_strResultText != null
				&& item.m_strResultText.toLowerCase().contains(condition.toLowerCase()));
	}
}
