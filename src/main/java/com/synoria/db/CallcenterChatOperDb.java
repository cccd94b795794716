package com.synoria.db;

import android.content.Intent;

import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.utils.Const;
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
                    .and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT).and("isReaded", "=", Const.MESSAGE_UNREAD));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void insertCallcenterMsg(CallCenterChatMsgBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
            announcePending(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * An own video or file is stored before its upload (the chat screens do so); the chat screen is
     * told, so that it shows the row and the row's upload starts.
     */
    private static void announcePending(CallCenterChatMsgBean bean) {
        if (ChatLogic.isPendingMedia(bean.getIsComing(), bean.getType(), bean.getContent())) {
            Intent intent = new Intent(Const.DB_CHAT_ACTION_CALLCENTER_MSG);
            intent.putExtra("isSetSelected", true);
            ChatLogic.sendBroadcast(intent);
        }
    }

    public void insertCallcenterMsgs(List<CallCenterChatMsgBean> beans) {
        try {
            DbUtilDao.getDb().saveAll(beans);
            if (beans != null && beans.size() > 0) {
                announcePending(beans.get(0));
            }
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
