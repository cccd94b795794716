/*
 * Shows one-to-one messages through the base chat adapter, with time and sender read from
 * ChatMsgBean and sender names hidden. It deletes a single message or the conversation rows
 * directly in the ChatMsgBean table. Recall is delegated to ChatLogic, reply is refused, and the
 * translate toggle works as in the group adapter. insertMsg keeps the list free of duplicate
 * message ids.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.SingleChatTranslateAsyncTask;
import com.synoria.chat.views.ChatMsgDialog;
import com.synoria.db.DbUtilDao;

import java.util.List;

/**
 * Rows of a one-to-one conversation.
 */
public class SingleChatAdapter extends BaseChatMsgAdapter<ChatMsgBean> {
	private RealTimeLocationCallback realTimeLocationCallback;

	public SingleChatAdapter(Context context, List<ChatMsgBean> list, boolean isFromNavi) {
		super(context, list, isFromNavi, ChatLogic.getInstance());
	}

	public void setRealTimeLocationCallback(RealTimeLocationCallback callback) {
		realTimeLocationCallback = callback;
	}

	/** Adds a message at the end unless it is shown already; otherwise shows its new state. */
	public void insertMsg(ChatMsgBean bean) {
		// With a null list, the message is dropped silently.
		if (list != null) {
			for (ChatMsgBean shown : list) {
				// A bean whose messageId is null never matches, so it is always appended, even if
				// it repeats a shown message.
				if (bean.getMessageId() != null && bean.getMessageId().equals(shown.getMessageId())) {
					updateMsg(bean);
					return;
				}
			}
			list.add(bean);
			notifyDataSetChanged();
		}
	}

	@Override
	long time(ChatMsgBean bean) {
		return bean.getTime();
	}

	@Override
	long senderId(ChatMsgBean bean) {
		return bean.getFromUserId();
	}

	@Override
	boolean showSenderName() {
		return false;
	}

	@Override
	View.OnClickListener voiceListener(ListView listView, int position) {
		return new ChatVoicePlayClickListener(list, listView, position, context);
	}

	@Override
	void realtime(ChatMsgBean bean) {
		if (realTimeLocationCallback != null) {
			// The one-to-one callback carries no bean, so the listener gets no information about
			// which message was tapped.
			realTimeLocationCallback.realtime();
		}
	}

	@Override
	void delete(ChatMsgBean bean, boolean all) {
		try {
			if (all) {
				// Deleting all removes only rows whose fromUserId and toUserId both match this
				// bean.
				DbUtilDao.getDb().delete(ChatMsgBean.class, WhereBuilder.b("fromUserId", "=", bean.getFromUserId())
						.and("toUserId", "=", bean.getToUserId()));
			} else {
				DbUtilDao.getDb().delete(ChatMsgBean.class, WhereBuilder.b("messageId", "=", bean.getMessageId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	void translate(View row, ChatMsgBean bean) {
		// bean.getBak5() equal to "translate" makes this a toggle. Tapping such a row clears the
		// mark, saves the message through ChatOperDb and redraws. Any other value starts a
		// SingleChatTranslateAsyncTask instead.
		if ("translate".equals(bean.getBak5())) {
			bean.setBak5("");
			com.synoria.db.ChatOperDb.getInstance().updateChatMsg2(bean);
			notifyDataSetChanged();
		} else {
			new SingleChatTranslateAsyncTask(context, row, bean).execute(bean.getContent());
		}
	}

	@Override
	void showTranslateItem(ChatMsgDialog dialog, ChatMsgBean bean) {
		dialog.showTranslateView(bean);
	}

	@Override
	boolean recall(ChatMsgBean bean) {
		return ChatLogic.getInstance().recall(bean);
	}

	@Override
	boolean reply(ChatMsgBean bean) {
		// One-to-one messages cannot be answered, so false is returned.
		return false;
	}

	public interface RealTimeLocationCallback {
		void realtime();
	}
}
