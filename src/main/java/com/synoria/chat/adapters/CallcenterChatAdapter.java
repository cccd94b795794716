/*
 * Shows help-room messages through the shared room-message adapter and supplies the help-room
 * hooks for voice playback, translation, live location and reply. Recall is always refused here,
 * while reply is always accepted. A reply looks up the reply bar in the hosting Activity and hands
 * Tools.fillUserInfo a callback. Only when that callback runs is the bar shown and the
 * ReplyClickListener told whom and which message id is answered. Both listeners are optional, and
 * events that arrive while a listener is unset are dropped.
 */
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
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * Rows of a help-room conversation; a received message can be answered, which fills the chat
 * screen's reply bar.
 */
public class CallcenterChatAdapter extends RoomChatMsgAdapter<CallCenterChatMsgBean> {
	private RealTimeLocationCallback realTimeLocationCallback;
	private ReplyClickListener replyClickListener;

	public CallcenterChatAdapter(Context context, List<CallCenterChatMsgBean> list, boolean isFromNavi) {
		super(context, list, isFromNavi, CallCenterLogic.getInstance(), CallCenterChatMsgBean.class);
	}

	public void setRealTimeLocationCallback(RealTimeLocationCallback callback) {
		realTimeLocationCallback = callback;
	}

	public void setReplyClickListener(ReplyClickListener listener) {
		replyClickListener = listener;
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
	void translate(View row, CallCenterChatMsgBean bean) {
		new MultiChatTranslateAsyncTask(context, row, bean).execute(bean.getContent());
	}

	@Override
	boolean recall(CallCenterChatMsgBean bean) {
		// Help-room messages cannot be recalled from this adapter, so false is returned and
		// nothing is touched.
		return false;
	}

	@Override
	boolean canReply() {
		return true;
	}

	/** Makes the next message an answer to this one and shows whom it answers in the reply bar. */
	@Override
	boolean reply(final CallCenterChatMsgBean bean) {
		// The reply bar views are found only when the context is an Activity. With any other
		// context both stay null, and the reply still goes on without showing a bar.
		final TextView replyTo = context instanceof Activity ? (TextView) ((Activity) context).findViewById(R.id.reply_to) : null;
		final View replyView = context instanceof Activity ? ((Activity) context).findViewById(R.id.reply_view) : null;
		// The listener is called inside the user-info callback, so it receives the resolved userId
		// and nickname rather than the raw senderId. If that callback never runs, no reply is
		// started.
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
		// True is returned at once, before the user-info callback has shown the bar.
		return true;
	}

	public interface RealTimeLocationCallback {
		void realtime(CallCenterChatMsgBean bean);
	}

	public interface ReplyClickListener {
		void reply(boolean isReplyMsg, long replyUserId, String replyNickName, int byReplyId);
	}
}
