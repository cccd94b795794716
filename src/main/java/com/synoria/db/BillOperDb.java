/*
 * Lazily creates one instance and passes bean lists to and from the shared database that
 * DbUtilDao.getDb() returns. Writes go through a single saveAll call; reads filter by userId and
 * sort by createTime.
 */
package com.synoria.db;

import com.synoria.taxi.bean.DriverIncomeBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The driver's incomes and expenditures, one row each. Every method catches DbException and only
 * prints it.
 */
public class BillOperDb {

    private static BillOperDb instance;

    private BillOperDb() {
    }

    public static BillOperDb getInstance() {
        // The first check skips locking once the instance exists; syncInit checks again under the
        // lock so only one is created.
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new BillOperDb();
        }
    }

    public void insertBillInfoByUserId(List<DriverIncomeBean> beans) {
        try {
            // Failures are printed, not passed on, so the caller cannot tell whether the beans
            // were stored.
            DbUtilDao.getDb().saveAll(beans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The entries of userId, newest first. */
    public List<DriverIncomeBean> getBillInfoByUserId(long userId) {
        try {
            // true in orderBy means descending, giving the newest first.
            return DbUtilDao.getDb().findAll(Selector.from(DriverIncomeBean.class).where("userId", "=", userId)
                    .orderBy("createTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reached only on failure, so callers must handle null as well as an empty list.
        return null;
    }
}
