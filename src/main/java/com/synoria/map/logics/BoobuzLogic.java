package com.synoria.map.logics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.synoria.bean.FollowerBean;
import com.synoria.bean.MPoint;
import com.synoria.db.FollowerOperDb;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The logged-in user's Boobuz followers: fetched from the server, asked whether a user is
 * followed, sorted and filtered for the follower lists.
 */
public class BoobuzLogic {

	/** Answers with the result (a List of FollowerBean, a Boolean), or null on failure. */
	public interface FollowCallBack {
		void onCallback(Object obj);
	}

	private static BoobuzLogic instance;

	public static synchronized BoobuzLogic getInstance() {
		if (instance == null) {
			instance = new BoobuzLogic();
		}
		return instance;
	}

	/** The followers of the logged-in user from the server (the "followers" array of the reply). */
	public void getMyFollowers(final FollowCallBack callBack) {
		long userId = SettingUtil.getInstance().getUserId();
		if (userId <= 0) {
			if (callBack != null) callBack.onCallback(null);
			return;
		}
		HttpServicesImp.getInstance().getMyFollowers(userId, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				List<FollowerBean> list = null;
				if (isSuccess) {
					try {
						JSONObject json = new JSONObject(result);
						JSONArray array = json.optJSONArray("followers");
						list = new Gson().fromJson(array == null ? "[]" : array.toString(),
								new TypeToken<List<FollowerBean>>() {
								}.getType());
					} catch (Exception e) {
						list = null;
					}
				}
				if (callBack != null) callBack.onCallback(list);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (callBack != null) callBack.onCallback(null);
			}
		});
	}

	/** Whether userId follows followId: from the stored followers, else from the server. */
	public void isHasFollow(long userId, final long followId, final FollowCallBack callBack) {
		List<FollowerBean> local = FollowerOperDb.getInstance().getMyFollowerList();
		if (local != null && !local.isEmpty()) {
			callBack.onCallback(Boolean.valueOf(contains(local, followId)));
			return;
		}
		getMyFollowers(new FollowCallBack() {
			@Override
			public void onCallback(Object obj) {
				@SuppressWarnings("unchecked")
				List<FollowerBean> list = (List<FollowerBean>) obj;
				if (list != null) FollowerOperDb.getInstance().saveOrUpdateAll(list);
				callBack.onCallback(Boolean.valueOf(list != null && contains(list, followId)));
			}
		});
	}

	private static boolean contains(List<FollowerBean> list, long id) {
		for (FollowerBean b : list) {
			if (b != null && b.getId() == id) return true;
		}
		return false;
	}

	/** Sorts in place: 0 nearest to the map position, 1 most recent, 2 by name, 3 most miles. */
	public void sortFollowers(List<FollowerBean> list, final int sortType) {
		if (list == null || list.size() < 2) return;
		Collections.sort(list, new Comparator<FollowerBean>() {
			@Override
			public int compare(FollowerBean a, FollowerBean b) {
				switch (sortType) {
					case 0: {
						MPoint pa = MathLib.LatLon2Mercat(a.getLat(), a.getLng());
						MPoint pb = MathLib.LatLon2Mercat(b.getLat(), b.getLng());
						return SearchLogic.getInstance().toCenterDis(pa.x, pa.y) - SearchLogic.getInstance().toCenterDis(pb.x, pb.y);
					}
					case 1:
						return Long.compare(b.getUpdateTime(), a.getUpdateTime());
					case 3:
						return b.getMiles() - a.getMiles();
					default:
						return name(a).compareTo(name(b));
				}
			}
		});
	}

	private static String name(FollowerBean b) {
		return b.getNickName() == null ? "" : b.getNickName().toLowerCase(Locale.getDefault());
	}

	/** The followers whose name contains the condition, sorted; all of them for an empty condition. */
	public List<FollowerBean> filterFollowers(List<FollowerBean> list, String condition, int sortType) {
		List<FollowerBean> result = new ArrayList<FollowerBean>();
		if (list == null) return result;
		String key = condition == null ? "" : condition.trim().toLowerCase(Locale.getDefault());
		for (FollowerBean b : list) {
			if (key.isEmpty() || name(b).contains(key)) result.add(b);
		}
		sortFollowers(result, sortType);
		return result;
	}
}
