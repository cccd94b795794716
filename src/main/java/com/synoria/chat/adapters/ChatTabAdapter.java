/*
 * Binds one ChatSessionBean per tab from a list the caller owns, choosing the label by the
 * session's chat type. Group and help-room tabs take their names from SessionAdapter's static
 * helpers. One-to-one tabs show the nickname, or the numeric user id when it is empty, and then
 * let Tools.fillUserInfo fill in the stored name and avatar. The unread badge appears only for a
 * positive count. Taps go to an optional listener borrowed from PoiInfoPhotoAdapter.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.Const;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.List;

/**
 * Tabs of the chat screen, one per open conversation, with its unread count.
 */
public class ChatTabAdapter extends RecyclerView.Adapter<ChatTabAdapter.Holder> {
	private Context context;
	private List<ChatSessionBean> list;
	private PoiInfoPhotoAdapter.RvOnItemClickListener listener;

	public ChatTabAdapter(Context context, List<ChatSessionBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnItemClickListener(PoiInfoPhotoAdapter.RvOnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.chat_tab_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		ChatSessionBean bean = list.get(position);
		// The avatar is reset first because holders are recycled, and group or help-room tabs
		// never load one. Without the reset they could keep a previous tab's picture.
		holder.avatar.setImageResource(R.drawable.login_nophoto);
		if (Const.SESSION_TYPE_GROUP_CHAT.equals(bean.getChatType())) {
			holder.name.setText(SessionAdapter.groupName(context, bean.getRoomName()));
		} else if (Const.SESSION_TYPE_CALLCENTER_CHAT.equals(bean.getChatType())) {
			holder.name.setText(SessionAdapter.callcenterName(context, bean.getRoomName()));
		} else {
			holder.name.setText(TextUtils.isEmpty(bean.getFromUserNickName()) ? String.valueOf(bean.getFromUserId()) : bean.getFromUserNickName());
			Tools.fillUserInfo(context, bean.getFromUserId(), holder.name, holder.avatar, null);
		}
		if (bean.getNotReadCount() > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(String.valueOf(bean.getNotReadCount()));
		} else {
			// A zero or negative count hides the badge completely, so it takes up no space.
			holder.unread.setVisibility(View.GONE);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The position is read when the click happens instead of being captured at
					// bind time, so it stays correct after items move. RecyclerView may report
					// NO_POSITION (-1) here.
					listener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	static class Holder extends RecyclerView.ViewHolder {
		CircleImageView avatar;
		TextView name;
		TextView unread;

		Holder(View view) {
			super(view);
			avatar = (CircleImageView) view.findViewById(R.id.tab_avatar);
			name = (TextView) view.findViewById(R.id.tab_name);
			unread = (TextView) view.findViewById(R.id.unread_msg_number);
		}
	}
}
