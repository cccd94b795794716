/*
 * Lazily created singleton over the xUtils database returned by DbUtilDao.getDb(), which each
 * method fetches fresh on every call, so the class holds no state beyond its own instance. Reads
 * build a Selector and writes a WhereBuilder on the bean class's column names, and all results
 * come straight from the library. Several writes delete before they save, which keeps one row per
 * key: one per city and station in the subway history, and one per type and city for home or
 * company stations. A trip is saved first to get its id, and its points are then stored with that
 * id in parentID.
 */
package com.synoria.db;

import com.synoria.bean.DownloadInfoSaveBean;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.CommonSubwayBean;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.utils.GPSDataDef;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The map side's records: map downloads (one row per city id), favourites, the search history,
 * the user's trips and their points, and the subway history and home/company stations of each
 * city. Every method catches DbException and only prints it; a failed read gives null, false or 0.
 */
public class OperDb {

    /**
     * Created by the first getInstance call and never replaced.
     */
    private static OperDb instance;

    private OperDb() {
    }

    /**
     * The check outside the lock keeps later calls cheap; syncInit checks again under the class
     * lock, so two threads racing on the first call still create only one object.
     */
    public static OperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new OperDb();
        }
    }

    // ------------------------------------------------------------------ GPS

    /** The newest stored GPS record, or null. */
    public GPSDataDef getGPSData() {
        try {
            // The true flag sorts descending, so the row with the highest id comes first and
            // findFirst returns it.
            return DbUtilDao.getDb().findFirst(Selector.from(GPSDataDef.class).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    // ------------------------------------------------------------------ downloads

    public List<DownloadInfoSaveBean> getDownloadData() {
        try {
            return DbUtilDao.getDb().findAll(DownloadInfoSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isDownloadInfoExist(int cityId) {
        try {
            // A database error returns false, so a failed count reads the same as "not
            // downloaded".
            return DbUtilDao.getDb().count(Selector.from(DownloadInfoSaveBean.class).where("cityId", "=", cityId)) > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void saveDownloadDatas(DownloadInfoSaveBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Writes the bean to the row of its city id. */
    public void updateDownloadData(DownloadInfoSaveBean bean) {
        try {
            // The row is matched by cityId, not by primary key, so the bean's id need not be set.
            // When no row has that city nothing is written, because an update never inserts.
            DbUtilDao.getDb().update(bean, WhereBuilder.b("cityId", "=", bean.getCityId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadData(int cityId) {
        try {
            DbUtilDao.getDb().delete(DownloadInfoSaveBean.class, WhereBuilder.b("cityId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clearDownloadData() {
        try {
            DbUtilDao.getDb().deleteAll(DownloadInfoSaveBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ favourites

    public List<FavoriteBean> findAllFavorite() {
        try {
            // Descending id puts the most recently added favourite first.
            return DbUtilDao.getDb().findAll(Selector.from(FavoriteBean.class).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Favourites whose name contains key. */
    public List<FavoriteBean> searchFavoriteByKey(String key) {
        try {
            // key is placed between two % wildcards, so a % or _ inside key also acts as a
            // wildcard.
            return DbUtilDao.getDb().findAll(Selector.from(FavoriteBean.class).where("m_sStaticName", "LIKE", "%" + key + "%"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    // ------------------------------------------------------------------ search history

    public void updateHistoryRecord(AdressHistoryRecordBean bean) {
        try {
            // The bean's id decides whether its row is overwritten or a new row is inserted.
            DbUtilDao.getDb().saveOrUpdate(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteHistoryRecord(AdressHistoryRecordBean bean) {
        try {
            // Only the primary key is used; the bean's other fields do not affect what is deleted.
            DbUtilDao.getDb().deleteById(AdressHistoryRecordBean.class, bean.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delAllHistoryRecord() {
        try {
            DbUtilDao.getDb().deleteAll(AdressHistoryRecordBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ trips

    /** Saves a new trip and gives its id, or -1 when it was not saved. */
    public long saveTripRecord(TripRecordBean bean) {
        try {
            // saveBindingId writes the generated row id back into the bean, which is why getId is
            // read after the save. When the save throws, the method returns -1 instead.
            DbUtilDao.getDb().saveBindingId(bean);
            return bean.getId();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** Writes the bean over trip tripId. */
    public void saveTripRecord(TripRecordBean bean, int tripId) {
        // update without a WhereBuilder matches on the primary key, so the id is set first. This
        // also changes the caller's bean.
        bean.setId(tripId);
        try {
            DbUtilDao.getDb().update(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public TripRecordBean getOneTripRecordBean(long tripId) {
        try {
            return DbUtilDao.getDb().findById(TripRecordBean.class, tripId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** All trips, newest first. */
    public List<TripRecordBean> geTripRecordBeans() {
        try {
            // Descending tripTime, so the latest trip comes first.
            return DbUtilDao.getDb().findAll(Selector.from(TripRecordBean.class).orderBy("tripTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The points of trip tripId in the order they were saved. */
    public List<TripDetailBean> getTripDetailBeans(int tripId) {
        try {
            // parentID holds the trip id. Ascending id gives insertion order, because
            // saveAllTripDetail lets the database assign a new id to each point.
            return DbUtilDao.getDb().findAll(Selector.from(TripDetailBean.class).where("parentID", "=", tripId).orderBy("id"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calling this before saveAllTripDetail replaces a trip's points instead of adding to them.
     */
    public void delAllTripDetail(int tripId) {
        try {
            DbUtilDao.getDb().delete(TripDetailBean.class, WhereBuilder.b("parentID", "=", tripId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Stores the points as new rows. */
    public void saveAllTripDetail(List<TripDetailBean> beans) {
        // A null list leaves the database untouched; an empty list is still passed to saveAll.
        if (beans == null) {
            return;
        }
        for (TripDetailBean bean : beans) {
            // An id of 0 counts as unset, so each point is inserted as a new row with a generated
            // id and cannot overwrite a row whose id it carried from an earlier read. This changes
            // the caller's beans.
            bean.setId(0);
        }
        try {
            DbUtilDao.getDb().saveAll(beans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ subway

    /** The subway stations looked up in city cityId, newest first. */
    public List<SubwayHistoryBean> getAllSubwayHistorys(int cityId) {
        try {
            // mapPackageId holds the city id. Sorting by recordTime descending lists the latest
            // lookup first.
            return DbUtilDao.getDb().findAll(Selector.from(SubwayHistoryBean.class).where("mapPackageId", "=", cityId)
                    .orderBy("recordTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Stores a looked-up station, replacing the record of the same station. */
    public void updateOrSaveSubway(SubwayHistoryBean bean) {
        // Deleting the old record of the same city and station first keeps at most one row per
        // pair, and the fresh row then sorts by the new bean's recordTime. delHistorySubway
        // catches its own error, so the save runs even if the delete failed.
        delHistorySubway(bean);
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delHistorySubway(SubwayHistoryBean bean) {
        try {
            // Both city and station must match, so the same station id in another city is left
            // alone.
            DbUtilDao.getDb().delete(SubwayHistoryBean.class, WhereBuilder.b("mapPackageId", "=", bean.getMapPackageId())
                    .and("stationId", "=", bean.getStationId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Sets the home or company station (by type) of the bean's city, replacing the old one. */
    public void saveCommonSubway(CommonSubwayBean bean) {
        // The delete keeps one row per type and city, so saving a second home station for a city
        // replaces the first.
        delSubwayHomeOrComp(bean.getType(), bean.getMapPackageId());
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean isExistCommonSubway(int type, int cityId) {
        // A database error inside findCommonSubwayByType yields null, which reads here as "no such
        // station".
        return findCommonSubwayByType(type, cityId) != null;
    }

    public CommonSubwayBean findCommonSubwayByType(int type, int cityId) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(CommonSubwayBean.class).where("type", "=", type)
                    .and("mapPackageId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes only the given type; delAllSubwayFavByCityId removes every type for the city.
     */
    public void delSubwayHomeOrComp(int type, int cityId) {
        try {
            DbUtilDao.getDb().delete(CommonSubwayBean.class, WhereBuilder.b("type", "=", type).and("mapPackageId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Drops the home and company stations of city cityId. */
    public void delAllSubwayFavByCityId(int cityId) {
        try {
            DbUtilDao.getDb().delete(CommonSubwayBean.class, WhereBuilder.b("mapPackageId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
