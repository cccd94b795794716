package com.synoria.map.logics;

import com.synoria.map.bean.MomentBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;

import org.json.JSONArray;

import java.util.List;

/**
 * The moments (experiences) of Boobuz users.
 */
public class MomentUtils {

	/** Puts a changed moment (likes, views) into the cached moment list in place of the old copy. */
	public static void updateMomentCacheAndDb(MomentBean bean) {
		if (bean == null) return;
		List<MomentBean> list = SynoriaApplication.momentBeanList;
		if (list == null) return;
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null && list.get(i).getMomentId() == bean.getMomentId()) {
					list.set(i, bean);
				}
			}
		}
	}

	/**
	 * The user ids whose moments a personal page shows, as a JSON array: the page's user, and
	 * the logged-in user too when it is the own page and includeMe is set.
	 */
	public static String getPersonalUserString(long userId, boolean includeMe) {
		JSONArray array = new JSONArray();
		if (userId > 0) {
			array.put(userId);
		}
		long me = SettingUtil.getInstance().getUserId();
		if (includeMe && me > 0 && me != userId && userId <= 0) {
			array.put(me);
		}
		return array.toString();
	}
}
