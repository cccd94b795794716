package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.MultiChatTranslateAsyncTask;
import com.synoria.chat.views.ChatMsgDialog;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * Rows of a help-room conversation; a received message can be answered, which fills the chat
 * screen's reply bar.
 */
public class CallcenterChatAdapter extends BaseChatMsgAdapter<CallCenterChatMsgBean> {
	private RealTimeLocationCallback realTimeLocationCallback;
	private ReplyClickListener replyClickListener;

	public CallcenterChatAdapter(Context context, List<CallCenterChatMsgBean> list, boolean isFromNavi) {
		super(context, list, isFromNavi);
	}

	public void setRealTimeLocationCallback(RealTimeLocationCallback callback) {
		realTimeLocationCallback = callback;
	}

	public void setReplyClickListener(ReplyClickListener listener) {
		replyClickListener = listener;
	}

	@Override
	String type(CallCenterChatMsgBean bean) {
		return bean.getType();
	}

	@Override
	String content(CallCenterChatMsgBean bean) {
		return bean.getContent();
	}

	@Override
	String messageId(CallCenterChatMsgBean bean) {
		return bean.getMessageId();
	}

	@Override
	int isComing(CallCenterChatMsgBean bean) {
		return bean.getIsComing();
	}

	@Override
	long time(CallCenterChatMsgBean bean) {
		return bean.getDate();
	}

	@Override
	int sendStatus(CallCenterChatMsgBean bean) {
		return bean.getSendStatus();
	}

	@Override
	long senderId(CallCenterChatMsgBean bean) {
		return bean.getSendUseId() == null ? 0 : bean.getSendUseId();
	}

	@Override
	String mediaPath(CallCenterChatMsgBean bean) {
		return bean.getMediaNativePath();
	}

	@Override
	String thumbPath(CallCenterChatMsgBean bean) {
		return bean.getMediaThumbNativePath();
	}

	@Override
	String translated(CallCenterChatMsgBean bean) {
		return "translate".equals(bean.getBak5()) ? bean.getBak4() : null;
	}

	@Override
	int voiceReaded(CallCenterChatMsgBean bean) {
		return bean.getVoiceReaded();
	}

	@Override
	boolean showSenderName() {
		return true;
	}

	@Override
	View.OnClickListener voiceListener(ListView listView, int position) {
		return new ChatVoicePlayClickListener(0, list, listView, position, context);
	}

	@Override
	void realtime(CallCenterChatMsgBean bean) {
		if (realTimeLocationCallback != null) {
			realTimeLocationCallback.realtime(bean);
		}
	}

	@Override
	void resend(CallCenterChatMsgBean bean) {
		CallCenterLogic.getInstance().resend(bean);
	}

	@Override
	void sendPending(CallCenterChatMsgBean bean) {
		CallCenterLogic.getInstance().sendPendingMedia(bean);
	}

	@Override
	void delete(CallCenterChatMsgBean bean, boolean all) {
		MultiChatAdapter.deleteFrom(CallCenterChatMsgBean.class, bean, all);
	}

	@Override
	void translate(View row, CallCenterChatMsgBean bean) {
		new MultiChatTranslateAsyncTask(context, row, bean).execute(bean.getContent());
	}

	@Override
	void showTranslateItem(ChatMsgDialog dialog, CallCenterChatMsgBean bean) {
		dialog.showTranslateView(bean);
	}

	@Override
	boolean recall(CallCenterChatMsgBean bean) {
		return false;
	}

	@Override
	boolean canReply() {
		return true;
	}

	/** Makes the next message an answer to this one and shows whom it answers in the reply bar. */
	@Override
	boolean reply(final CallCenterChatMsgBean bean) {
		final TextView replyTo = context instanceof Activity ? (TextView) ((Activity) context).findViewById(R.id.reply_to) : null;
		final View replyView = context instanceof Activity ? ((Activity) context).findViewById(R.id.reply_view) : null;
		Tools.fillUserInfo(context, senderId(bean), replyTo, null, new SetUserInfoCallBack() {
			@Override
			public void setUserInfo(String nickName, String photoUrl, long userId) {
				if (replyView != null) {
					replyView.setVisibility(View.VISIBLE);
				}
				if (replyClickListener != null) {
					replyClickListener.reply(true, userId, nickName, bean.getId());
				}
			}
		});
		return true;
	}

	public interface RealTimeLocationCallback {
		void realtime(CallCenterChatMsgBean bean);
	}

	public interface ReplyClickListener {
		void reply(boolean isReplyMsg, long replyUserId, String replyNickName, int byReplyId);
	}
}
