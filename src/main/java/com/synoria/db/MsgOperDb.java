package com.synoria.db;

import android.content.Intent;

import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.tablebean.ChatMsgRecord;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.Const;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The messages of one kind of chat (their bean class is the table): saving them, rewriting one by
 * its messageId and counting the received ones not read yet. Every method catches DbException and
 * only prints it.
 */
abstract class MsgOperDb<T extends ChatMsgRecord> {
    private final Class<T> table;
    /** The broadcast that tells the chat screen of a stored own video or file waiting for its upload. */
    private final String msgAction;

    MsgOperDb(Class<T> table, String msgAction) {
        this.table = table;
        this.msgAction = msgAction;
    }

    /** Received messages, where column op value, that are not read yet. */
    long countUnread(String column, String op, Object value) {
        try {
            return DbUtilDao.getDb().count(Selector.from(table).where(column, op, value)
                    .and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT).and("isReaded", "=", Const.MESSAGE_UNREAD));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    void save(T bean) {
        try {
            DbUtilDao.getDb().save(bean);
            announcePending(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    void saveAll(List<T> beans) {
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
    void update(T bean) {
        try {
            DbUtilDao.getDb().update(bean, WhereBuilder.b("messageId", "=", bean.getMessageId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * An own video or file is stored before its upload (the chat screens do so); the chat screen is
     * told, so that it shows the row and the row's upload starts.
     */
    private void announcePending(T bean) {
        if (ChatLogic.isPendingMedia(bean.getIsComing(), bean.getType(), bean.getContent())) {
            Intent intent = new Intent(msgAction);
            intent.putExtra("isSetSelected", true);
            ChatLogic.sendBroadcast(intent);
        }
    }

    /** Saves the session, or rewrites the stored one that selector finds. */
    static void saveOrReplace(ChatSessionBean bean, Selector selector) {
        try {
            ChatSessionBean old = DbUtilDao.getDb().findFirst(selector);
            if (old != null) {
                bean.setId(old.getId());
                DbUtilDao.getDb().update(bean);
            } else {
                DbUtilDao.getDb().save(bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
