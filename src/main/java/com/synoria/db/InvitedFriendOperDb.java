/*
 * Singleton over the InvitedFriendsBean table: the list read is scoped to the signed-in user's id
 * from SettingUtil, while removal takes the owner as an argument.
 */
package com.synoria.db;

import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The users the signed-in user (ownerId) has invited as friends and who have not answered yet.
 * Every method catches DbException and only prints it.
 */
public class InvitedFriendOperDb {

    private static InvitedFriendOperDb instance;

    private InvitedFriendOperDb() {
    }

    public static InvitedFriendOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new InvitedFriendOperDb();
        }
    }

    public List<InvitedFriendsBean> getInvitedFriends() {
        try {
            // A failed query returns null rather than an empty list, so callers must test for
            // null.
            return DbUtilDao.getDb().findAll(Selector.from(InvitedFriendsBean.class)
                    .where("ownerId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void remove(long ownerId, long userId) {
        try {
            // Both ids must match, so the same invited user stays listed under any other owner.
            DbUtilDao.getDb().delete(InvitedFriendsBean.class, WhereBuilder.b("ownerId", "=", ownerId).and("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
