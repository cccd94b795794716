package com.synoria.db;

import com.synoria.bean.FollowerBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The signed-in user's matches as last loaded, kept to show before the server answers. They share
 * the FollowerBean table with the other user lists, told apart by listType and ownerId. Every
 * method catches DbException and only prints it.
 */
public class MatchOperDb {

    private static MatchOperDb instance;

    private MatchOperDb() {
    }

    public static MatchOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new MatchOperDb();
        }
    }

    /** Replaces the stored matches with list; null or empty leaves none. */
    public void saveOrUpdateAll(List<FollowerBean> list) {
        long ownerId = SettingUtil.getInstance().getUserId();
        try {
            DbUtilDao.getDb().delete(FollowerBean.class, WhereBuilder.b("ownerId", "=", ownerId)
                    .and("listType", "=", FollowerBean.LIST_MATCH));
            if (list == null || list.size() == 0) {
                return;
            }
            for (FollowerBean bean : list) {
                bean.setOwnerId(ownerId);
                bean.setListType(FollowerBean.LIST_MATCH);
            }
            DbUtilDao.getDb().saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<FollowerBean> getMatchList() {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(FollowerBean.class)
                    .where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("listType", "=", FollowerBean.LIST_MATCH));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
