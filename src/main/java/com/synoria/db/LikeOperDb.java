package com.synoria.db;

import com.synoria.bean.LikeRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * What each user has liked: one row per user, resource type and resource (poiId). Every method
 * catches DbException and only prints it.
 */
public class LikeOperDb {

    private static LikeOperDb instance;

    private LikeOperDb() {
    }

    public static LikeOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new LikeOperDb();
        }
    }

    private static WhereBuilder match(LikeRecordBean bean) {
        return WhereBuilder.b("userId", "=", bean.getUserId()).and("poiResourceType", "=", bean.getPoiResourceType())
                .and("poiId", "=", bean.getPoiId());
    }

    public boolean hasLikeRecord(LikeRecordBean bean) {
        try {
            return DbUtilDao.getDb().count(Selector.from(LikeRecordBean.class).where(match(bean))) > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Stores the like once; a second like of the same resource adds no row. */
    public void addLikeRecord(LikeRecordBean bean) {
        if (hasLikeRecord(bean)) {
            return;
        }
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteLikeRecord(LikeRecordBean bean) {
        try {
            DbUtilDao.getDb().delete(LikeRecordBean.class, match(bean));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
