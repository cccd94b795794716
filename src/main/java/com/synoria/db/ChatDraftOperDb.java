package com.synoria.db;

import com.synoria.chat.bean.ChatDraftBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The chat draft kept for each peer or room (userIdOrRoomId). Every method catches DbException and
 * only prints it.
 */
public class ChatDraftOperDb {

    private static ChatDraftOperDb instance;

    private ChatDraftOperDb() {
    }

    public static ChatDraftOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new ChatDraftOperDb();
        }
    }

    public List<ChatDraftBean> findAllDraft() {
        try {
            return DbUtilDao.getDb().findAll(ChatDraftBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The draft of a peer or room, or null. */
    public ChatDraftBean getDraft(long userIdOrRoomId) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(ChatDraftBean.class).where("userIdOrRoomId", "=", userIdOrRoomId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveDraft(ChatDraftBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Writes the bean's draft to the row of userIdOrRoomId. */
    public void updateDraft(ChatDraftBean bean, long userIdOrRoomId) {
        try {
            DbUtilDao.getDb().update(bean, WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId), "draft");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
