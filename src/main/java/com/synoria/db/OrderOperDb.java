/*
 * Lazily created singleton that keeps each order detail as one Gson JSON string in an xUtils row:
 * itinerary details keyed by itinerary id together with e-mail, and booking details keyed by
 * voucher key. Each save serializes the whole object, deletes any row under the same key and then
 * inserts, so a key holds at most one row. Each get parses the JSON of the first matching row back
 * into the detail object.
 */
package com.synoria.db;

import com.synoria.bean.viator.ViatorOrderDetailBean;
import com.synoria.map.bean.DbOrderBean;
import com.synoria.map.bean.ItineraryBean;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * Order details fetched once and kept on the device as JSON: hotel itineraries by itinerary id and
 * e-mail, attraction bookings by voucher key. Every method catches DbException and only prints
 * it.
 */
public class OrderOperDb {

    private static OrderOperDb instance;

    private OrderOperDb() {
    }

    public static OrderOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new OrderOperDb();
        }
    }

    public ItineraryBean getExpediaItinerary(long itineraryId, String email) {
        try {
            // Both itinerary id and e-mail must match, so the same itinerary id stored under a
            // different e-mail is not returned.
            DbExpediaOrderDetailBean bean = DbUtilDao.getDb().findFirst(Selector.from(DbExpediaOrderDetailBean.class)
                    .where("itineraryId", "=", itineraryId).and("email", "=", email));
            // A row whose JSON is null counts as no stored detail, and null is returned.
            if (bean != null && bean.getDetailJson() != null) {
                return new Gson().fromJson(bean.getDetailJson(), ItineraryBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveOrUpdateExpediaDetail(long itineraryId, String email, ItineraryBean itineraryBean) {
        DbExpediaOrderDetailBean bean = new DbExpediaOrderDetailBean();
        bean.setItineraryId(itineraryId);
        bean.setEmail(email);
        bean.setDetailJson(new Gson().toJson(itineraryBean));
        try {
            // The delete and the save share one try, so if the delete throws, the save is skipped
            // and the old row stays.
            DbUtilDao.getDb().delete(DbExpediaOrderDetailBean.class, WhereBuilder.b("itineraryId", "=", itineraryId).and("email", "=", email));
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public ViatorOrderDetailBean getViatorDetail(String voucherKey) {
        try {
            DbOrderBean bean = DbUtilDao.getDb().findFirst(Selector.from(DbOrderBean.class).where("voucherKey", "=", voucherKey));
            if (bean != null && bean.getDetailJson() != null) {
                return new Gson().fromJson(bean.getDetailJson(), ViatorOrderDetailBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveOrUpdateViatorDetail(String voucherKey, ViatorOrderDetailBean detailBean) {
        DbOrderBean bean = new DbOrderBean();
        bean.setVoucherKey(voucherKey);
        bean.setDetailJson(new Gson().toJson(detailBean));
        try {
            // Clears any earlier detail for this voucher key so that the save below leaves exactly
            // one row for it.
            DbUtilDao.getDb().delete(DbOrderBean.class, WhereBuilder.b("voucherKey", "=", voucherKey));
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
