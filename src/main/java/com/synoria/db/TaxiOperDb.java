package com.synoria.db;

import com.synoria.taxi.bean.OrderBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * Taxi orders kept on the device, one row per order id. Every method catches DbException and only
 * prints it.
 */
public class TaxiOperDb {

    private static TaxiOperDb instance;

    private TaxiOperDb() {
    }

    public static TaxiOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new TaxiOperDb();
        }
    }

    public void saveOrder(OrderBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delOrder(long orderId) {
        try {
            DbUtilDao.getDb().delete(OrderBean.class, WhereBuilder.b("orderId", "=", orderId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Order orderId when userId is its passenger or its driver, else null. */
    public OrderBean getOrderById(long orderId, long userId) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(OrderBean.class).where("orderId", "=", orderId)
                    .and(WhereBuilder.b("fromUserId", "=", userId).or("toUserId", "=", userId)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Writes the bean's state to the stored order. */
    public void updateOrderState(OrderBean bean) {
        try {
            DbUtilDao.getDb().update(bean, WhereBuilder.b("orderId", "=", bean.getOrderId()), "state");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
