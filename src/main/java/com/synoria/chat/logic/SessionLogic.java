package com.synoria.chat.logic;

import android.content.Intent;

import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

/**
 * The conversations list: unread totals and deleting a conversation with its messages.
 */
public class SessionLogic {
	private static SessionLogic instance;

	public static synchronized SessionLogic getInstance() {
		if (instance == null) {
			instance = new SessionLogic();
		}
		return instance;
	}

	private SessionLogic() {
	}

	public interface Callback {
		void callback(boolean isSuccess);
	}

	/** Unread received messages of the signed-in user in all one-to-one, group and help-room chats. */
	public long getAllUnreadMsgCount() {
		long me = SettingUtil.getInstance().getUserId();
		long count = 0;
		try {
			count += DbUtilDao.getDb().count(Selector.from(ChatMsgBean.class).where("toUserId", "=", me)
					.and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT).and("isReaded", "=", Const.MESSAGE_UNREAD));
			count += DbUtilDao.getDb().count(Selector.from(MultiChatMsgBean.class).where("toUserId", "=", me)
					.and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT).and("isReaded", "=", Const.MESSAGE_UNREAD));
			count += DbUtilDao.getDb().count(Selector.from(CallCenterChatMsgBean.class).where("toUserId", "=", me)
					.and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT).and("isReaded", "=", Const.MESSAGE_UNREAD));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/** Deletes the conversation with fromUserId (friend requests stay) and its messages. */
	public void delSingleSession(long fromUserId, long toUserId, Callback callback) {
		boolean ok = true;
		try {
			DbUtilDao.getDb().delete(ChatSessionBean.class, WhereBuilder.b("fromUserId", "=", fromUserId)
					.and("toUserId", "=", toUserId).and("chatType", "=", Const.SESSION_TYPE_SINGLE_CHAT)
					.and(WhereBuilder.b("type", "!=", Const.MSG_TYPE_ADD_FRIEND).or("type", "=", null)));
			DbUtilDao.getDb().delete(ChatMsgBean.class, WhereBuilder.b("fromUserId", "=", fromUserId).and("toUserId", "=", toUserId));
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		done(ok, callback);
	}

	/** Deletes the conversation of a group or help room (chatType) and its messages. */
	public void delMultiSession(String roomJid, long toUserId, String chatType, Callback callback) {
		boolean ok = true;
		try {
			DbUtilDao.getDb().delete(ChatSessionBean.class, WhereBuilder.b("roomJid", "=", roomJid)
					.and("toUserId", "=", toUserId).and("chatType", "=", chatType));
			Class<?> table = Const.SESSION_TYPE_CALLCENTER_CHAT.equals(chatType) ? CallCenterChatMsgBean.class : MultiChatMsgBean.class;
			DbUtilDao.getDb().delete(table, WhereBuilder.b("fromJid", "LIKE", roomJid + "%").and("toUserId", "=", toUserId));
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		done(ok, callback);
	}

	private void done(boolean ok, Callback callback) {
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_UNREAD_MSG));
		if (callback != null) {
			callback.callback(ok);
		}
	}
}
