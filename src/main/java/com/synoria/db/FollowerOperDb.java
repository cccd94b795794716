package com.synoria.db;

import com.synoria.bean.FollowerBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The signed-in user's followers as last loaded, kept to show before the server answers. They share
 * the FollowerBean table with the other user lists, told apart by listType and ownerId. Every
 * method catches DbException and only prints it.
 */
public class FollowerOperDb {

    private static FollowerOperDb instance;

    private FollowerOperDb() {
    }

    public static FollowerOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new FollowerOperDb();
        }
    }

    /** Replaces the stored followers with list; null or empty leaves none. */
    public void saveOrUpdateAll(List<FollowerBean> list) {
        long ownerId = SettingUtil.getInstance().getUserId();
        try {
            DbUtilDao.getDb().delete(FollowerBean.class, WhereBuilder.b("ownerId", "=", ownerId)
                    .and("listType", "=", FollowerBean.LIST_FOLLOWER));
            if (list == null || list.size() == 0) {
                return;
            }
            for (FollowerBean bean : list) {
                bean.setOwnerId(ownerId);
                bean.setListType(FollowerBean.LIST_FOLLOWER);
            }
            DbUtilDao.getDb().saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<FollowerBean> getMyFollowerList() {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(FollowerBean.class)
                    .where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("listType", "=", FollowerBean.LIST_FOLLOWER));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Drops user userId from the stored followers. */
    public void removeFollower(long userId) {
        try {
            DbUtilDao.getDb().delete(FollowerBean.class, WhereBuilder.b("ownerId", "=", SettingUtil.getInstance().getUserId())
                    .and("listType", "=", FollowerBean.LIST_FOLLOWER).and("id", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
