package com.synoria.map.logics;

import com.synoria.CTopWnd;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Constant;

import org.json.JSONObject;

/**
 * Turns a moment notification (its JSON body: momentId, x, y, content, userId, nickName) into
 * the place the map shows for it.
 */
public class NotificationLogic {

	private static NotificationLogic instance;

	public static synchronized NotificationLogic getInstance() {
		if (instance == null) {
			instance = new NotificationLogic();
		}
		return instance;
	}

	public InfoBarItem moment2InfoBarItem(String msgBody, int momentType) {
		InfoBarItem item = new InfoBarItem();
		item.m_OrigPoitype = Constant.POI_TYPE_EXPERIENCE;
		item.momentType = momentType;
		item.isClickNotification = true;
		try {
			JSONObject json = new JSONObject(msgBody == null ? "{}" : msgBody);
			long momentId = json.optLong("momentId");
			item.experienceId = momentId;
			item.m_lOnlinePoiId = momentId;
			item.m_nPoiId = CTopWnd.GetPoiIdByOnLineId((int) momentId);
			item.m_fx = json.optDouble("x", 0);
			item.m_fy = json.optDouble("y", 0);
			item.m_sContent = json.optString("content", "");
			item.m_strResultText = item.m_sContent;
			item.m_lBoobuzUserId = json.optLong("userId");
			item.nickName = json.optString("nickName", "");
		} catch (Exception e) {
			// a body that is not JSON leaves the item without position
		}
		return item;
	}
}
