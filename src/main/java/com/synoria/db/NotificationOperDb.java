package com.synoria.db;

import com.synoria.map.bean.NotificationBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The pushed notifications kept on the device, by list (msgType "notifi_moment" or
 * "notifi_boobuz"; the kind of each, e.g. "like boobuz", is the msgType inside its JSON body). Every method catches DbException and only prints it.
 */
public class NotificationOperDb {

    private static NotificationOperDb instance;

    private NotificationOperDb() {
    }

    public static NotificationOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new NotificationOperDb();
        }
    }
    private void markRead(WhereBuilder where) {
        NotificationBean read = new NotificationBean();
        read.setIsReaded(1);
        try {
            DbUtilDao.getDb().update(read, where, "isReaded");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Marks read the notification that arrived at time. */
    public void unreadToReaded(long time) {
        markRead(WhereBuilder.b("time", "=", time));
    }

    /** Marks read notification id (of kind msgType). */
    public void unreadToReaded(int id, String msgType) {
        markRead(WhereBuilder.b("id", "=", id).and("msgType", "=", msgType));
    }

    public void unreadToReadedByType(String msgType) {
        markRead(WhereBuilder.b("msgType", "=", msgType));
    }

    /** Notifications of one kind, newest first. */
    public List<NotificationBean> getNotificationByMsgType(String msgType) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(NotificationBean.class).where("msgType", "=", msgType)
                    .orderBy("time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getUnreadNotiCountByMsgType(String msgType) {
        try {
            return DbUtilDao.getDb().count(Selector.from(NotificationBean.class).where("msgType", "=", msgType)
                    .and("isReaded", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Drops the notification of moment momentId that arrived at time. */
    public void deletePublishMomentNotification(long momentId, long time) {
        try {
            DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("msgTypeId", "=", momentId).and("time", "=", time));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the notice with this subject and text when it tells that a moment was published
     * (kind "snapshot published" or "experience published" in its body): it is shown once.
     */
    public void deletePublishMoment(Long msgTypeId, String msgBody) {
        try {
            if (!new org.json.JSONObject(msgBody).optString("msgType").endsWith(" published")) {
                return;
            }
            DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("msgTypeId", "=", msgTypeId).and("msgBody", "=", msgBody));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteNotification(int id) {
        try {
            DbUtilDao.getDb().deleteById(NotificationBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteNotificationByMsgType(String msgType) {
        try {
            DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("msgType", "=", msgType));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
