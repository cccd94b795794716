package com.synoria.map.fragments;

import android.os.Bundle;

import com.synoria.map.logics.MomentUtils;
import com.synoria.utils.SettingUtil;

/**
 * The moments of a user ("isPersonal") or of the user's friends. Arguments: isPersonal, userId
 * (0 for the logged-in user), momentType.
 */
public class FriendMomentFragment extends MomentListFragment {
	@Override
	protected String getUsersJson() {
		return MomentUtils.getPersonalUserString(getOwnerOrMe(), isPersonal());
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
