/*
 * Keeps the signed-in user as JSON encrypted with DesUtils in a file named "login", read and
 * written through FileUtil. readUser accepts that record only when its IMEI equals the device's.
 * It then saves or updates the record in UserOperDb and copies its ids into SettingUtil. Otherwise
 * it clears the settings ids, the user table and the file. isNewUser compares the file's user id
 * with the saved one.
 */
package com.synoria.utils;

import android.text.TextUtils;

import com.common.file.FileUtil;
import com.synoria.db.UserOperDb;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.DesUtils;
import com.google.gson.Gson;

public class UserUtils {

	/**
	 * Gson returns null for empty text, so a blank file counts as id -1 and is new only if the
	 * saved id differs. Any exception, including malformed JSON, answers false.
	 */
	public static boolean isNewUser() {
		try {
			String result = read();
			Gson gson = new Gson();
			UserInfoBean user = gson.fromJson(result, UserInfoBean.class);
			long newUserId = user == null ? -1 : user.getUserId();
			if (newUserId != SettingUtil.getInstance().getUserId()) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	public static void readUser() {
		try {
			String result = read();
			Gson gson = new Gson();
			UserInfoBean user = gson.fromJson(result, UserInfoBean.class);
			// A record whose IMEI differs from Tools.getIemi() takes the else branch. That branch
			// resets the ids, empties the user table and blanks the file, exactly as the catch
			// does.
			if (user != null&&user.getImei().equals(Tools.getIemi())) {
				UserInfoBean bean=UserOperDb.getInstance().getUserInfo(user.getUserId());
				if (bean==null) {
					UserOperDb.getInstance().saveUser(user);
				}else {
					UserOperDb.getInstance().updateUser(user, user.getUserId());
				}
				SettingUtil.getInstance().saveLoginId(user.getLoginId());
				SettingUtil.getInstance().saveUserId(user.getUserId());
			} else {
				SettingUtil.getInstance().saveUserId(-1);
				SettingUtil.getInstance().saveLoginId("");
				UserOperDb.getInstance().deleteAll();
				write("");
			}
		} catch (Exception e) {
			SettingUtil.getInstance().saveUserId(-1);
			SettingUtil.getInstance().saveLoginId("");
			UserOperDb.getInstance().deleteAll();
			write("");
		}
	}

	/**
	 * 加密后写入手机应用的私有目录
	 */
	public static void write(String content) {
		// Empty content is written as an empty string without encryption, which is how readUser
		// clears the stored login. Write errors are only printed.
		String s;
		try {
			if (TextUtils.isEmpty(content)) {
				s = "";
			} else {
				DesUtils desUtils = new DesUtils();
				s = desUtils.encrypt(content);
			}

			FileUtil.writeString(s, "login");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从手机应用的私有目录下读取数据并解密
	 */
	public static String read() {
		String result = "";
		try {
			StringBuilder stringBuilder = FileUtil.readString("login");
			DesUtils desUtils = new DesUtils();
			result = desUtils.decrypt(stringBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
