package com.synoria.map.fragments;

import android.os.Bundle;

import org.json.JSONArray;

import java.util.List;

import com.synoria.bean.FollowerBean;
import com.synoria.db.FollowerOperDb;
import com.synoria.map.logics.MomentUtils;
import com.synoria.utils.SettingUtil;

/**
 * The moments of a user ("isPersonal") or of the users the logged-in user follows, and its own. Arguments: isPersonal, userId
 * (0 for the logged-in user), momentType.
 */
public class FriendMomentFragment extends MomentListFragment {
	@Override
	protected String getUsersJson() {
		if (isPersonal()) {
			return MomentUtils.getPersonalUserString(getOwnerOrMe(), true);
		}
		// the friends' feed: the users followed (as stored at login) and the own moments
		JSONArray users = new JSONArray();
		List<FollowerBean> followed = FollowerOperDb.getInstance().getMyFollowerList();
		if (followed != null) {
			for (FollowerBean bean : followed) {
				users.put(bean.getId());
			}
		}
		if (SettingUtil.getInstance().getUserId() > 0) {
			users.put(SettingUtil.getInstance().getUserId());
		}
		return users.toString();
	}

	@Override
	protected long getOwnerId() {
		return isPersonal() ? getOwnerOrMe() : 0;
	}

	private boolean isPersonal() {
		Bundle bundle = getArguments();
		return bundle != null && bundle.getBoolean("isPersonal", false);
	}

	private long getOwnerOrMe() {
		Bundle bundle = getArguments();
		long userId = bundle == null ? 0 : bundle.getLong("userId", 0);
		return userId != 0 ? userId : SettingUtil.getInstance().getUserId();
	}
}
