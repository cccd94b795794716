/*
 * Binds each conversation row by chat type. Group and help-room sessions are keyed and named by
 * room, and one-to-one sessions by the peer's user id, with fillUserInfo loading the peer's name
 * and avatar. The key, joined with the signed-in user's id, looks up a saved draft. A non-empty
 * draft replaces the last message and is prefixed with a red draft label. The shared static name
 * helpers are also used by ChatTabAdapter.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.Const;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.List;

/**
 * Rows of the conversations list: the peer, group or help room, the last message (or the draft
 * left in it), its time and the unread count.
 */
public class SessionAdapter extends RowListAdapter<ChatSessionBean> {

	public SessionAdapter(Context context, List<ChatSessionBean> list) {
		super(context, list, R.layout.chat_session_item);
	}

	/**
	 * The adapter's list reference is swapped for the given one, so later changes to that list
	 * show on the next notify.
	 */
	public void setDatas(List<ChatSessionBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, ChatSessionBean bean, int position, ViewGroup parent) {
		CircleImageView avatar = (CircleImageView) row.findViewById(R.id.session_avatar);
		TextView nameTv = (TextView) row.findViewById(R.id.session_name);
		TextView contentTv = (TextView) row.findViewById(R.id.session_content);
		TextView timeTv = (TextView) row.findViewById(R.id.session_time);
		TextView unreadTv = (TextView) row.findViewById(R.id.unread_msg_number);
		avatar.setImageResource(R.drawable.login_nophoto);
		// The key is the room id for group and help-room sessions and the peer's user id
		// otherwise. It only serves the draft lookup below.
		long key;
		if (Const.SESSION_TYPE_GROUP_CHAT.equals(bean.getChatType())) {
			key = bean.getRoomID();
			nameTv.setText(groupName(context, bean.getRoomName()));
		} else if (Const.SESSION_TYPE_CALLCENTER_CHAT.equals(bean.getChatType())) {
			key = bean.getRoomID();
			nameTv.setText(callcenterName(context, bean.getRoomName()));
		} else {
			key = bean.getFromUserId();
			nameTv.setText(TextUtils.isEmpty(bean.getFromUserNickName()) ? String.valueOf(bean.getFromUserId()) : bean.getFromUserNickName());
			Tools.fillUserInfo(context, bean.getFromUserId(), nameTv, avatar, null);
		}
		ChatDraftBean draft = ChatDraftOperDb.getInstance().getDraft(SettingUtil.getInstance().getUserId() + key);
		if (draft != null && !TextUtils.isEmpty(draft.getDraft())) {
			SpannableStringBuilder text = new SpannableStringBuilder(context.getString(R.string.sChatDraft));
			// The red span covers only the draft label, so the appended draft text keeps the
			// normal color.
			text.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), 0);
			text.append(ExpressionUtil.getText(context, draft.getDraft()));
			contentTv.setText(text);
		} else {
			contentTv.setText(ExpressionUtil.getText(context, bean.getContent()));
		}
		// A time of zero or less leaves the time field blank.
		timeTv.setText(bean.getTime() > 0 ? Tools.getShowTimeString(context, bean.getTime()) : "");
		if (bean.getNotReadCount() > 0) {
			unreadTv.setVisibility(View.VISIBLE);
			// Counts above 99 are capped for display. For example, 150 shows "99+" and 42 shows
			// "42".
			unreadTv.setText(bean.getNotReadCount() > 99 ? "99+" : String.valueOf(bean.getNotReadCount()));
		} else {
			unreadTv.setVisibility(View.GONE);
		}
	}

	/** A group's shown name; a room still named with the default marker shows the default name. */
	static String groupName(Context context, String roomName) {
		// A null or empty name, or one that still contains the default-name marker, shows the
		// localized default group name.
		if (TextUtils.isEmpty(roomName) || roomName.contains(Const.defaultGroupName)) {
			return context.getString(R.string.sDefaultGroupName);
		}
		return roomName;
	}

	/** A help room's name is the key of a string resource. */
	static String callcenterName(Context context, String roomName) {
		// getIdentifier returns 0 when no string resource has that name. A null room name is also
		// treated as 0, and either way the generic chat label is used.
		int id = roomName == null ? 0 : context.getResources().getIdentifier(roomName, "string", context.getPackageName());
		return id == 0 ? context.getString(R.string.sChat) : context.getString(id);
	}
}
