package com.synoria.taxi.interfaces;

/**
 * Receives a user's profile (a UserInfoBean, or null) once it has been fetched.
 */
public interface UserInfoListener {
    void getUserInfo(Object userInfoBean);
}
