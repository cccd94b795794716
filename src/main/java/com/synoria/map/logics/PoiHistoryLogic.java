package com.synoria.map.logics;

import android.content.Context;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the place types the user browsed in the search history (category 4), so the history can
 * open the list of that type again.
 */
public class PoiHistoryLogic {

	public static final int HISTORY_CATEGORY_POI_TYPE = 4;

	public static void insertPoiHistory(int poiType) {
		Context context = SynoriaApplication.getInstance();
		String name = "";
		int textId = Tools.getPoiTypeTextId(context.getResources(), poiType, context.getPackageName());
		if (textId != 0) {
			name = context.getString(textId);
		}
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sPlaceName", name);
		m.put("simpleName", name);
		m.put("m_eItemCategory", HISTORY_CATEGORY_POI_TYPE);
		m.put("m_OrigPoitype", poiType);
		m.put("pointx", 0.0);
		m.put("pointy", (double) poiType);
		SearchLogic.getInstance().save(m);
	}
}
