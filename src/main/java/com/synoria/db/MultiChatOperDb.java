package com.synoria.db;

import com.synoria.chat.utils.Const;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Group chat messages, group sessions (one per room of the current user) and the stored group
 * members. Every method catches DbException and only prints it.
 */
public class MultiChatOperDb extends MsgOperDb<MultiChatMsgBean> {

    private static MultiChatOperDb instance;

    private MultiChatOperDb() {
        super(MultiChatMsgBean.class, Const.DB_CHAT_ACTION_MULTI_MSG);
    }

    public static MultiChatOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new MultiChatOperDb();
        }
    }

    /** The current user's session of room roomId, or null. */
    public ChatSessionBean getSessionByRoomid(long roomId) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class).where("roomID", "=", roomId)
                    .and("toUserId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The current user's group sessions whose room name contains key. */
    public List<ChatSessionBean> searchGroupName(String key) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class).where("chatType", "=", "groupChat")
                    .and("toUserId", "=", SettingUtil.getInstance().getUserId())
                    .and("roomName", "LIKE", "%" + key + "%"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Stored group members whose nick name contains key. */
    public List<ChatGroupMemberBean> searchGroupMember(String key) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class).where("nickName", "LIKE", "%" + key + "%"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The stored name of room roomId, or null. */
    public String getGroupName(long roomId) {
        ChatSessionBean bean = getSessionByRoomid(roomId);
        return bean == null ? null : bean.getRoomName();
    }

    /** Received messages of room roomJid that are not read yet. */
    public long findUnReadCount(String roomJid) {
        return countUnread("fromJid", "LIKE", roomJid + "%");
    }

    public void insertMultiChatMsg(MultiChatMsgBean bean) {
        save(bean);
    }

    public void insertMultiChatMsgs(List<MultiChatMsgBean> beans) {
        saveAll(beans);
    }

    /** Rewrites the stored message that has the bean's messageId. */
    public void updateMUltiChatMsg2(MultiChatMsgBean bean) {
        update(bean);
    }

    /** Saves a group session, replacing the one of the same room and owner. */
    public void insertOrUpdateMultiSession(ChatSessionBean bean) {
        if (bean.getRoomJid() == null) {
            bean.setRoomJid(bean.getFromJid());
        }
        saveOrReplace(bean, Selector.from(ChatSessionBean.class).where("roomID", "=", bean.getRoomID())
                .and("toUserId", "=", bean.getToUserId()).and("chatType", "=", bean.getChatType()));
    }
}
