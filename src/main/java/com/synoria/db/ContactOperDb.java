package com.synoria.db;

import com.synoria.chat.tablebean.ContactBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The contacts of each user (ownerId). A row of type TYPE_GROUP stands for a chat group the owner
 * belongs to, any other type for a person. Every method catches DbException and only prints it.
 */
public class ContactOperDb {

    private static ContactOperDb instance;

    private ContactOperDb() {
    }

    public static ContactOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new ContactOperDb();
        }
    }
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_GROUP = 2;

    public List<ContactBean> getAllContacts(long ownerId) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", ownerId)
                    .and("type", "!=", TYPE_GROUP));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ContactBean> getAllGroups(long ownerId) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", ownerId)
                    .and("type", "=", TYPE_GROUP));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Contact userId of ownerId, or null. */
    public ContactBean getContact(long userId, long ownerId) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", userId)
                    .and("ownerId", "=", ownerId).and("type", "!=", TYPE_GROUP));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Whether userId is a contact of the signed-in user. */
    public boolean isExistContact(long userId) {
        return getContact(userId, SettingUtil.getInstance().getUserId()) != null;
    }

    /** Stores a contact, replacing the row kept for the same user and owner. */
    public void save(ContactBean bean) {
        try {
            DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("userId", "=", bean.getUserId())
                    .and("ownerId", "=", bean.getOwnerId()).and("type", "=", bean.getType()));
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Contacts of the signed-in user whose nick name contains key. */
    public List<ContactBean> searchContactByKey(String key) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ContactBean.class)
                    .where("ownerId", "=", SettingUtil.getInstance().getUserId())
                    .and("type", "!=", TYPE_GROUP).and("nickName", "LIKE", "%" + key + "%"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
