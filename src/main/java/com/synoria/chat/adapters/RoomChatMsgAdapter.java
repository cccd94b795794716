package com.synoria.chat.adapters;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.synoria.chat.logic.BaseChatLogic;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.views.ChatMsgDialog;
import com.synoria.db.DbUtilDao;

import java.util.List;

/**
 * Rows of a room conversation (a group or a help room, whose messages are kept in table): received
 * messages show their sender's name.
 */
abstract class RoomChatMsgAdapter<T extends MultiChatMsgBean> extends BaseChatMsgAdapter<T> {
	private final Class<T> table;

	RoomChatMsgAdapter(Context context, List<T> list, boolean isFromNavi, BaseChatLogic<T> logic, Class<T> table) {
		super(context, list, isFromNavi, logic);
		this.table = table;
	}

	@Override
	long time(T bean) {
		return bean.getDate();
	}

	@Override
	long senderId(T bean) {
		return bean.getSendUseId() == null ? 0 : bean.getSendUseId();
	}

	@Override
	boolean showSenderName() {
		return true;
	}

	/** Deletes the message, or all messages of its room. */
	@Override
	void delete(T bean, boolean all) {
		try {
			if (all) {
				String from = bean.getFromJid() == null ? "" : bean.getFromJid();
				String roomJid = from.contains("/") ? from.substring(0, from.indexOf('/')) : from;
				DbUtilDao.getDb().delete(table, WhereBuilder.b("fromJid", "LIKE", roomJid + "%")
						.and("toUserId", "=", bean.getToUserId()));
			} else {
				DbUtilDao.getDb().delete(table, WhereBuilder.b("messageId", "=", bean.getMessageId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	void showTranslateItem(ChatMsgDialog dialog, T bean) {
		dialog.showTranslateView(bean);
	}
}
