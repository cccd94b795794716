package com.synoria.chat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class SessionAdapter extends BaseAdapter {
	private Context context;
	private List<ChatSessionBean> list;

	public SessionAdapter(Context context, List<ChatSessionBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setDatas(List<ChatSessionBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_session_item, parent, false);
		}
		ChatSessionBean bean = list.get(position);
		CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.session_avatar);
		TextView nameTv = (TextView) convertView.findViewById(R.id.session_name);
		TextView contentTv = (TextView) convertView.findViewById(R.id.session_content);
		TextView timeTv = (TextView) convertView.findViewById(R.id.session_time);
		TextView unreadTv = (TextView) convertView.findViewById(R.id.unread_msg_number);
		avatar.setImageResource(R.drawable.login_nophoto);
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
			text.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), 0);
			text.append(ExpressionUtil.getText(context, draft.getDraft()));
			contentTv.setText(text);
		} else {
			contentTv.setText(ExpressionUtil.getText(context, bean.getContent()));
		}
		timeTv.setText(bean.getTime() > 0 ? Tools.getShowTimeString(context, bean.getTime()) : "");
		if (bean.getNotReadCount() > 0) {
			unreadTv.setVisibility(View.VISIBLE);
			unreadTv.setText(bean.getNotReadCount() > 99 ? "99+" : String.valueOf(bean.getNotReadCount()));
		} else {
			unreadTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** A group's shown name; a room still named with the default marker shows the default name. */
	static String groupName(Context context, String roomName) {
		if (TextUtils.isEmpty(roomName) || roomName.contains(Const.defaultGroupName)) {
			return context.getString(R.string.sDefaultGroupName);
		}
		return roomName;
	}

	/** A help room's name is the key of a string resource. */
	static String callcenterName(Context context, String roomName) {
		int id = roomName == null ? 0 : context.getResources().getIdentifier(roomName, "string", context.getPackageName());
		return id == 0 ? context.getString(R.string.sChat) : context.getString(id);
	}
}
