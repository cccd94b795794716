package com.synoria.taxi.interfaces;

import com.synoria.taxi.bean.UserInfoBean;

/**
 * Receives a user's profile once it has been fetched.
 */
public interface UserInfoListener {
    void getUserInfo(UserInfoBean userInfoBean);
}
