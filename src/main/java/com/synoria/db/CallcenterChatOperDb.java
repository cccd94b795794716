package com.synoria.db;

import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Messages of the call-center rooms. Every method catches DbException and only prints it.
 */
public class CallcenterChatOperDb {

    private static CallcenterChatOperDb instance;

    private CallcenterChatOperDb() {
    }

    public static CallcenterChatOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new CallcenterChatOperDb();
        }
    }

    /** Received messages of room roomJid that are not read yet. */
    public long findUnReadCount(String roomJid) {
        try {
            return DbUtilDao.getDb().count(Selector.from(CallCenterChatMsgBean.class).where("fromJid", "LIKE", roomJid + "%")
                    .and("isComing", "=", 1).and("isReaded", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void insertCallcenterMsg(CallCenterChatMsgBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void insertCallcenterMsgs(List<CallCenterChatMsgBean> beans) {
        try {
            DbUtilDao.getDb().saveAll(beans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Rewrites the stored message that has the bean's messageId. */
    public void updateMUltiChatMsg2(CallCenterChatMsgBean bean) {
        try {
            DbUtilDao.getDb().update(bean, WhereBuilder.b("messageId", "=", bean.getMessageId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
