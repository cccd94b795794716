/*
 * Lazily creates one instance wrapping the shared database from DbUtilDao.getDb();
 * ChatBackgroundBean rows are looked up by userIdOrRoomId. saveBackground adds a row while
 * updateBackground changes only the background column of matching rows, so a caller picks one, for
 * example after checking getBackground. Reads return null on failure.
 */
package com.synoria.db;

import com.synoria.chat.bean.ChatBackgroundBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The chat background kept for each peer or room (userIdOrRoomId). Every method catches DbException and
 * only prints it.
 */
public class ChatBackgroundOperDb {

    private static ChatBackgroundOperDb instance;

    private ChatBackgroundOperDb() {
    }

    public static ChatBackgroundOperDb getInstance() {
        // Unlocked check first; syncInit repeats it under the lock so only one instance is made.
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new ChatBackgroundOperDb();
        }
    }

    public List<ChatBackgroundBean> findAllBackground() {
        try {
            // Null only on failure; with no rows the result may be empty.
            return DbUtilDao.getDb().findAll(ChatBackgroundBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The background of a peer or room, or null. */
    public ChatBackgroundBean getBackground(long userIdOrRoomId) {
        try {
            // findFirst gives only the first matching row; any other row with the same id is
            // ignored.
            return DbUtilDao.getDb().findFirst(Selector.from(ChatBackgroundBean.class).where("userIdOrRoomId", "=", userIdOrRoomId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveBackground(ChatBackgroundBean bean) {
        try {
            // Does not look for an existing row of the same id; updateBackground is the way to
            // change one.
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Writes the bean's background to the row of userIdOrRoomId. */
    public void updateBackground(ChatBackgroundBean bean, long userIdOrRoomId) {
        try {
            // Only the background column is written; each row with the id changes, and with no
            // match nothing does.
            DbUtilDao.getDb().update(bean, WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId), "background");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllBackground() {
        try {
            // Removes the backgrounds of every peer and room at once.
            DbUtilDao.getDb().deleteAll(ChatBackgroundBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
