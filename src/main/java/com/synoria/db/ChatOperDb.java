package com.synoria.db;

import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.Const;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Single chat messages and chat sessions of the signed-in user. A session row stands for one peer
 * (fromUserId) of the current user (toUserId); friend requests are sessions of type
 * Const.MSG_TYPE_ADD_FRIEND and are kept apart from the chat sessions. Every method catches
 * DbException and only prints it.
 */
public class ChatOperDb extends MsgOperDb<ChatMsgBean> {

    private static ChatOperDb instance;

    private ChatOperDb() {
        super(ChatMsgBean.class, Const.DB_CHAT_ACTION_MSG);
    }

    public static ChatOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new ChatOperDb();
        }
    }

    /** Messages received from fromUserId that are not read yet. */
    public long findUnReadCount(long fromUserId) {
        return countUnread("fromUserId", "=", fromUserId);
    }

    public void insertChatMsg(ChatMsgBean bean) {
        save(bean);
    }

    public void insertChatMsgs(List<ChatMsgBean> beans) {
        saveAll(beans);
    }

    /** Rewrites the stored message that has the bean's messageId. */
    public void updateChatMsg2(ChatMsgBean bean) {
        update(bean);
    }

    /** Saves a chat session, replacing the one kept for the same peer. */
    public void insertOrUpdateSession(ChatSessionBean bean) {
        insertOrUpdateSession(bean, null);
    }

    /**
     * Saves a session of the given type (a friend request for Const.MSG_TYPE_ADD_FRIEND), or a chat
     * session when sessionType is null; a stored one of the same kind for the same peer and owner
     * is overwritten.
     */
    public void insertOrUpdateSession(ChatSessionBean bean, String sessionType) {
        Selector selector = Selector.from(ChatSessionBean.class).where("fromUserId", "=", bean.getFromUserId())
                .and("toUserId", "=", bean.getToUserId());
        if (sessionType != null) {
            selector.and("type", "=", sessionType);
        } else {
            selector.and(WhereBuilder.b("type", "!=", Const.MSG_TYPE_ADD_FRIEND).or("type", "=", null));
        }
        if (bean.getChatType() != null) {
            selector.and("chatType", "=", bean.getChatType());
        }
        saveOrReplace(bean, selector);
    }

    /** The current user's friend requests, newest first. */
    public List<ChatSessionBean> findNewFriends() {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class)
                    .where("toUserId", "=", SettingUtil.getInstance().getUserId())
                    .and("type", "=", Const.MSG_TYPE_ADD_FRIEND).orderBy("time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void delNewFriend(int id) {
        try {
            DbUtilDao.getDb().deleteById(ChatSessionBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public long getNewfriendCount() {
        try {
            return DbUtilDao.getDb().count(Selector.from(ChatSessionBean.class)
                    .where("toUserId", "=", SettingUtil.getInstance().getUserId())
                    .and("type", "=", Const.MSG_TYPE_ADD_FRIEND).and("isdispose", "=", "0"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Every session of the current user but friend requests, newest first; never null. */
    public List<ChatSessionBean> findAllSessions() {
        List<ChatSessionBean> list = null;
        try {
            list = DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class)
                    .where("toUserId", "=", SettingUtil.getInstance().getUserId())
                    .and(WhereBuilder.b("type", "!=", Const.MSG_TYPE_ADD_FRIEND).or("type", "=", null))
                    .orderBy("time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<ChatSessionBean>() : new ArrayList<ChatSessionBean>(list);
    }
}
