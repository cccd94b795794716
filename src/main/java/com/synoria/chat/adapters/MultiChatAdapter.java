/*
 * Shows group messages through the shared room-message adapter. Voice playback uses the "multi"
 * listener, and live-location taps are forwarded to an optional callback. Recall is delegated to
 * MultiChatLogic, and reply is refused.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.MultiChatTranslateAsyncTask;
import com.synoria.db.MultiChatOperDb;

import java.util.List;

/**
 * Rows of a group conversation; received messages show their sender's name.
 */
public class MultiChatAdapter extends RoomChatMsgAdapter<MultiChatMsgBean> {
	private RealTimeLocationCallback realTimeLocationCallback;

	public MultiChatAdapter(Context context, List<MultiChatMsgBean> list, boolean isFromNavi) {
		super(context, list, isFromNavi, MultiChatLogic.getInstance(), MultiChatMsgBean.class);
	}

	public void setRealTimeLocationCallback(RealTimeLocationCallback callback) {
		realTimeLocationCallback = callback;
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
	void translate(View row, MultiChatMsgBean bean) {
		// bak5 equal to "translate" makes this a toggle. Tapping such a row clears the mark, saves
		// the message through MultiChatOperDb and redraws. Any other value starts a translation
		// task for that row instead.
		if ("translate".equals(bean.getBak5())) {
			bean.setBak5("");
			MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
			notifyDataSetChanged();
		} else {
			new MultiChatTranslateAsyncTask(context, row, bean).execute(bean.getContent());
		}
	}

	@Override
	boolean recall(MultiChatMsgBean bean) {
		return MultiChatLogic.getInstance().recall(bean);
	}

	@Override
	boolean reply(MultiChatMsgBean bean) {
		// Group messages cannot be answered, so false is returned.
		return false;
	}

	public interface RealTimeLocationCallback {
		void realtime(MultiChatMsgBean bean);
	}
}
