package com.synoria.chat.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.MultiChatTranslateAsyncTask;
import com.synoria.chat.views.ChatMsgDialog;
import com.synoria.db.DbUtilDao;
import com.synoria.db.MultiChatOperDb;

import java.util.List;

/**
 * Rows of a group conversation; received messages show their sender's name.
 */
public class MultiChatAdapter extends BaseChatMsgAdapter<MultiChatMsgBean> {
	private RealTimeLocationCallback realTimeLocationCallback;

	public MultiChatAdapter(Context context, List<MultiChatMsgBean> list, boolean isFromNavi) {
		super(context, list, isFromNavi);
	}

	public void setRealTimeLocationCallback(RealTimeLocationCallback callback) {
		realTimeLocationCallback = callback;
	}

	@Override
	String type(MultiChatMsgBean bean) {
		return bean.getType();
	}

	@Override
	String content(MultiChatMsgBean bean) {
		return bean.getContent();
	}

	@Override
	String messageId(MultiChatMsgBean bean) {
		return bean.getMessageId();
	}

	@Override
	int isComing(MultiChatMsgBean bean) {
		return bean.getIsComing();
	}

	@Override
	long time(MultiChatMsgBean bean) {
		return bean.getDate();
	}

	@Override
	int sendStatus(MultiChatMsgBean bean) {
		return bean.getSendStatus();
	}

	@Override
	long senderId(MultiChatMsgBean bean) {
		return bean.getSendUseId() == null ? 0 : bean.getSendUseId();
	}

	@Override
	String mediaPath(MultiChatMsgBean bean) {
		return bean.getMediaNativePath();
	}

	@Override
	String thumbPath(MultiChatMsgBean bean) {
		return bean.getMediaThumbNativePath();
	}

	@Override
	String translated(MultiChatMsgBean bean) {
		return "translate".equals(bean.getBak5()) ? bean.getBak4() : null;
	}

	@Override
	int voiceReaded(MultiChatMsgBean bean) {
		return bean.getVoiceReaded();
	}

	@Override
	boolean showSenderName() {
		return true;
	}

	@Override
	View.OnClickListener voiceListener(ListView listView, int position) {
		return new ChatVoicePlayClickListener("multi", list, listView, position, context);
	}

	@Override
	void realtime(MultiChatMsgBean bean) {
		if (realTimeLocationCallback != null) {
			realTimeLocationCallback.realtime(bean);
		}
	}

	@Override
	void resend(MultiChatMsgBean bean) {
		MultiChatLogic.getInstance().resend(bean);
	}

	@Override
	void sendPending(MultiChatMsgBean bean) {
		MultiChatLogic.getInstance().sendPendingMedia(bean);
	}

	@Override
	void delete(MultiChatMsgBean bean, boolean all) {
		deleteFrom(MultiChatMsgBean.class, bean, all);
	}

	/** Deletes the message, or all messages of its room, from the given table. */
	static void deleteFrom(Class<?> table, MultiChatMsgBean bean, boolean all) {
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
	void translate(View row, MultiChatMsgBean bean) {
		if ("translate".equals(bean.getBak5())) {
			bean.setBak5("");
			MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
			notifyDataSetChanged();
		} else {
			new MultiChatTranslateAsyncTask(context, row, bean).execute(bean.getContent());
		}
	}

	@Override
	void showTranslateItem(ChatMsgDialog dialog, MultiChatMsgBean bean) {
		dialog.showTranslateView(bean);
	}

	@Override
	boolean recall(MultiChatMsgBean bean) {
		return MultiChatLogic.getInstance().recall(bean);
	}

	@Override
	boolean reply(MultiChatMsgBean bean) {
		return false;
	}

	public interface RealTimeLocationCallback {
		void realtime(MultiChatMsgBean bean);
	}
}
