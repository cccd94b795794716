/*
 * Singleton access to the stored emoji rows through the shared DbUtilDao database: reading the
 * whole list, checking a code, deleting by code and inserting a row.
 */
package com.synoria.db;

import com.synoria.chat.bean.ExpressionBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji used lately, one row per emoji code (encoding) with the time it was last used. Every
 * method catches DbException and only prints it.
 */
public class ExpressionOperDb {

    private static ExpressionOperDb instance;

    private ExpressionOperDb() {
    }

    /**
     * The unlocked null check skips the lock once the instance exists; syncInit checks again under
     * the class lock, so two first callers still create one instance.
     */
    public static ExpressionOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new ExpressionOperDb();
        }
    }

    /** All stored emoji; never null. */
    public List<ExpressionBean> getHistoryExp() {
        List<ExpressionBean> list = null;
        try {
            list = DbUtilDao.getDb().findAll(ExpressionBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A failed query leaves list null, and this swap keeps callers from having to test for
        // null.
        return list == null ? new ArrayList<ExpressionBean>() : list;
    }

    public boolean isExist(String encoding) {
        try {
            // Any count above zero counts as present, including several rows with the same code; a
            // failed count answers false.
            return DbUtilDao.getDb().count(Selector.from(ExpressionBean.class).where("encoding", "=", encoding)) > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void delete(String encoding) {
        try {
            DbUtilDao.getDb().delete(ExpressionBean.class, WhereBuilder.b("encoding", "=", encoding));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void insert(ExpressionBean bean) {
        try {
            // save adds a row without consulting isExist, so a caller that wants one row per code
            // must check or delete first.
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
