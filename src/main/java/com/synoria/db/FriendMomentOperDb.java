/*
 * Singleton that removes locally stored moments from the DbWorldMomentBean table by their moment
 * id.
 */
package com.synoria.db;

import com.synoria.bean.DbWorldMomentBean;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * The moments of friends kept on the device. Every method catches DbException and only prints it.
 */
public class FriendMomentOperDb {

    private static FriendMomentOperDb instance;

    private FriendMomentOperDb() {
    }

    public static FriendMomentOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new FriendMomentOperDb();
        }
    }

    public void deleteFriendMomentBeanById(long momentId) {
        try {
            // Deletes every row with this momentId, so duplicates go together; an id with no
            // stored row deletes nothing.
            DbUtilDao.getDb().delete(DbWorldMomentBean.class, WhereBuilder.b("momentId", "=", momentId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
