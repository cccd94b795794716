package com.synoria.chat.logic;

import android.content.Intent;

import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;

/**
 * What the signed-in user allows each contact (JSON: isCanChat, isCanSeeExperience, isCanSeePos,
 * isSeeOtherExperience, isSeeMapPhoto, isAllowContactsGetPosition), kept with the contact.
 */
public class PermissionSetLogic {
	private static PermissionSetLogic instance;

	public static synchronized PermissionSetLogic getInstance() {
		if (instance == null) {
			instance = new PermissionSetLogic();
		}
		return instance;
	}

	private PermissionSetLogic() {
	}

	/** Stores the permission JSON for contact userId; false when it could not be stored. */
	public boolean updatePermission(long userId, String permissionJson) {
		try {
			DbUtilDao.getDb().execNonQuery("UPDATE \"" + Selector.tableName(ContactBean.class)
					+ "\" SET permissionToRoster = ? WHERE userId = ? AND ownerId = ? AND type != ?",
					permissionJson, userId, SettingUtil.getInstance().getUserId(), ContactOperDb.TYPE_GROUP);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_CONTACT));
		return true;
	}
}
