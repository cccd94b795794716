package com.synoria.db;

import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The payment accounts each user has bound (OrangePayBean accounts, CreditCardBean cards), the
 * default payment mode of each user and each user's balance. Style 1 is paying from the balance.
 * Every method catches DbException and only prints it.
 */
public class PaymentOperDb {
    public static final int STYLE_BALANCE = 1;

    private static PaymentOperDb instance;

    private PaymentOperDb() {
    }

    public static PaymentOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new PaymentOperDb();
        }
    }

    /** The balance of one user. */
    public static class BalanceBean {
        private int id;
        private long userId;
        private float balance;
    }

    // ------------------------------------------------------------------ accounts

    public List<OrangePayBean> getAllPayment(long userId) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(OrangePayBean.class).where("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CreditCardBean> getAllPayment2(long userId) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(CreditCardBean.class).where("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Whether userId has bound any account or card. */
    public boolean hasBindPaymentMode(long userId) {
        try {
            return DbUtilDao.getDb().count(Selector.from(OrangePayBean.class).where("userId", "=", userId)) > 0
                    || DbUtilDao.getDb().count(Selector.from(CreditCardBean.class).where("userId", "=", userId)) > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPaymentInLocalDB(long userId, int style, String accountNumber) {
        try {
            return DbUtilDao.getDb().count(Selector.from(OrangePayBean.class).where("userId", "=", userId)
                    .and("style", "=", style).and("accountNumber", "=", accountNumber)) > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void addPaymentToLocalDB(OrangePayBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delPaymentFormLocalDB(OrangePayBean bean) {
        try {
            DbUtilDao.getDb().delete(OrangePayBean.class, WhereBuilder.b("userId", "=", bean.getUserId())
                    .and("style", "=", bean.getStyle()).and("accountNumber", "=", bean.getAccountNumber()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean isPayment2InLocalDB(long userId, int style, String cardNum) {
        try {
            return DbUtilDao.getDb().count(Selector.from(CreditCardBean.class).where("userId", "=", userId)
                    .and("style", "=", style).and("cardNum", "=", cardNum)) > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void delPayment2FormLocalDB(CreditCardBean bean) {
        try {
            DbUtilDao.getDb().delete(CreditCardBean.class, WhereBuilder.b("userId", "=", bean.getUserId())
                    .and("style", "=", bean.getStyle()).and("cardNum", "=", bean.getCardNum()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ default mode

    /**
     * The default payment mode of userId, or null. Without bWithBalance a default of paying from
     * the balance counts as none.
     */
    public DefaultPaymentModeBean getDefaultPayment(long userId, boolean bWithBalance) {
        try {
            Selector selector = Selector.from(DefaultPaymentModeBean.class).where("userId", "=", userId);
            if (!bWithBalance) {
                selector.and("style", "!=", STYLE_BALANCE);
            }
            return DbUtilDao.getDb().findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Makes the bean the default payment mode of its user. */
    public void updateDefualtPayment(DefaultPaymentModeBean bean) {
        try {
            DbUtilDao.getDb().delete(DefaultPaymentModeBean.class, WhereBuilder.b("userId", "=", bean.getUserId()));
            bean.setId(0);
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Clears the default mode of userId when it is the given account. */
    public void deleteDefaultPayment(long userId, int style, String accountNumber) {
        try {
            DbUtilDao.getDb().delete(DefaultPaymentModeBean.class, WhereBuilder.b("userId", "=", userId)
                    .and("style", "=", style).and("accountNumber", "=", accountNumber));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ balance

    public float getBalance(long userId) {
        try {
            BalanceBean bean = DbUtilDao.getDb().findFirst(Selector.from(BalanceBean.class).where("userId", "=", userId));
            if (bean != null) {
                return bean.balance;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Adds value to the balance of userId (type 1) or takes it off (any other type), counted in
     * whole cents so that sums stay exact (10.1 + 20.2 is 30.3). Taking off more than there is
     * changes nothing and gives false.
     */
    public synchronized boolean upDateBalance(long userId, float value, int type) {
        try {
            BalanceBean bean = DbUtilDao.getDb().findFirst(Selector.from(BalanceBean.class).where("userId", "=", userId));
            if (bean == null) {
                bean = new BalanceBean();
                bean.userId = userId;
            }
            long cents = Math.round(bean.balance * 100.0);
            long change = Math.round(value * 100.0);
            if (type == 1) {
                cents += change;
            } else {
                if (cents < change) {
                    return false;
                }
                cents -= change;
            }
            bean.balance = cents / 100f;
            DbUtilDao.getDb().saveOrUpdate(bean);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
}
