package com.synoria.map.adapters;

/**
 * Hands over a user's name and photo once they are known.
 */
public interface SetUserInfoCallBack {
	void setUserInfo(String nickName, String photoUrl, long userId);
}
