package com.synoria.db;

import com.synoria.map.bean.DBFilterBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * The last search filter used in each city, one per filter type. Every method catches DbException
 * and only prints it.
 */
public class FilterOperDb {

    private static FilterOperDb instance;

    private FilterOperDb() {
    }

    public static FilterOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new FilterOperDb();
        }
    }

    public DBFilterBean getRecord(int cityId, int type) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(DBFilterBean.class).where("cityId", "=", cityId).and("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Stores the filter, replacing the one kept for the same city and type. */
    public void insert(DBFilterBean bean) {
        try {
            DbUtilDao.getDb().delete(DBFilterBean.class, WhereBuilder.b("cityId", "=", bean.getCityId()).and("type", "=", bean.getType()));
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
