/*
 * Keeps the contacts and groups it was last given, guarded by the lock on the contacts list, and
 * merges them into one row list on the main thread. Both public feeds and the contact-database
 * broadcast end in setLists, which replaces both lists and then posts showRows. Rows are built
 * only while the adapter exists, so lists that arrive before onCreateView wait for its own
 * showRows call.
 */
package com.synoria.chat.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab of the chat home: the user's groups, then the contacts. A tap opens the chat
 * with them; a contact's avatar opens their card. The lists may be handed over from any thread
 * and before the view exists.
 */
public class ContactFragment extends Fragment {
	/**
	 * Posts row rebuilds to the main thread, whichever thread called setLists.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * contacts and groups are read and written only inside synchronized (contacts). rows is the
	 * adapter's own list and is changed on the main thread.
	 */
	private final List<ContactBean> contacts = new ArrayList<ContactBean>();
	private final List<ContactBean> groups = new ArrayList<ContactBean>();
	private final List<ContactBean> rows = new ArrayList<ContactBean>();
	private ContactAdapter adapter;
	private TextView emptyView;
	private boolean isFromNavi;
	private ChatDbChangeReceiver contactReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		isFromNavi = args != null && args.getBoolean("isFromNavi");
		View view = inflater.inflate(R.layout.fragment_chat_contact, container, false);
		ListView listView = (ListView) view.findViewById(R.id.contact_listview);
		emptyView = (TextView) view.findViewById(R.id.contact_empty);
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openChat(rows.get(position));
			}
		});
		contactReceiver = new ChatDbChangeReceiver(new ChatDbChangeReceiver.DbChangeListener() {
			@Override
			public void onChange(Context context, Intent intent) {
				reloadLocal();
			}
		});
		// From API 33 the receiver is registered as not exported. The app's own broadcasts still
		// reach it, because ChatLogic.sendBroadcast sets this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(contactReceiver, new IntentFilter(Const.DB_CHAT_ACTION_CONTACT), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(contactReceiver, new IntentFilter(Const.DB_CHAT_ACTION_CONTACT));
		}
		// Shows lists that arrived before the view existed, since setLists stored them while
		// adapter was null.
		showRows();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (contactReceiver != null) {
			getActivity().unregisterReceiver(contactReceiver);
			contactReceiver = null;
		}
		// With adapter null, a showRows still queued on the handler returns without touching the
		// destroyed views.
		adapter = null;
	}

	/** The contacts and groups stored on the device, shown until the server's arrive. */
	public void dealLocalContacts(List<ContactBean> contactList, List<ContactBean> groupList) {
		setLists(contactList, groupList);
	}

	/** The contacts and groups brought in line with the server. */
	public void dealContacts(List<ContactBean> contactList, List<ContactBean> groupList) {
		setLists(contactList, groupList);
	}

	/** All contacts (without groups) shown now. */
	public List<ContactBean> getAllContacts() {
		// Returns a copy taken under the lock, so the caller can iterate it while setLists
		// replaces contacts.
		synchronized (contacts) {
			return new ArrayList<ContactBean>(contacts);
		}
	}

	private void reloadLocal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long me = SettingUtil.getInstance().getUserId();
				setLists(ContactOperDb.getInstance().getAllContacts(me), ContactOperDb.getInstance().getAllGroups(me));
			}
		}).start();
	}

	/**
	 * Both lists are replaced in one locked step, so showRows never mixes one call's contacts with
	 * another call's groups. A null list becomes empty: setLists(null, twoGroups) shows just the
	 * two groups.
	 */
	private void setLists(List<ContactBean> contactList, List<ContactBean> groupList) {
		synchronized (contacts) {
			contacts.clear();
			if (contactList != null) {
				contacts.addAll(contactList);
			}
			groups.clear();
			if (groupList != null) {
				groups.addAll(groupList);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				showRows();
			}
		});
	}

	private void showRows() {
		if (adapter == null) {
			return;
		}
		// Groups come first. With 2 groups and 3 contacts, positions 0–1 are groups and 2–4 are
		// contacts.
		rows.clear();
		synchronized (contacts) {
			rows.addAll(groups);
			rows.addAll(contacts);
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void openChat(ContactBean bean) {
		if (bean.getType() == ContactOperDb.TYPE_GROUP) {
			// A group's getUserId is its room id. When no session is stored for it, the tap does
			// nothing.
			ChatSessionBean session = MultiChatOperDb.getInstance().getSessionByRoomid(bean.getUserId());
			if (session != null) {
				ChatLogic.openChat(getActivity(), session, isFromNavi);
			}
		} else {
			ChatLogic.openChat(getActivity(), ChatLogic.getInstance().getSingleSession(bean.getUserId(), bean.getNickName()), isFromNavi);
		}
	}

	private class ContactAdapter extends RowListAdapter<ContactBean> {
		ContactAdapter() {
			super(getActivity(), rows, R.layout.chat_friend_item);
		}

		@Override
		protected void bind(View row, final ContactBean bean, int position, ViewGroup parent) {
			CircleImageView avatar = (CircleImageView) row.findViewById(R.id.friend_avatar);
			TextView nameTv = (TextView) row.findViewById(R.id.friend_name);
			// Rows are recycled, so the avatar, the hidden content and the empty action text are
			// reset before each bind.
			avatar.setImageResource(R.drawable.login_nophoto);
			row.findViewById(R.id.friend_content).setVisibility(View.GONE);
			((TextView) row.findViewById(R.id.friend_action)).setText("");
			if (bean.getType() == ContactOperDb.TYPE_GROUP) {
				// A null group name, or one containing Const.defaultGroupName, shows the localised
				// default group name instead.
				nameTv.setText(bean.getNickName() == null || bean.getNickName().contains(Const.defaultGroupName)
						? getString(R.string.sDefaultGroupName) : bean.getNickName());
				// Clears a contact's listener left on a recycled row, so a group's avatar opens
				// nothing.
				avatar.setOnClickListener(null);
				avatar.setClickable(false);
			} else {
				nameTv.setText(bean.getNickName());
				Tools.fillUserInfo(getActivity(), bean.getUserId(), nameTv, avatar, null);
				avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContactLogic.getInstance().jump2contactInfoPage(getActivity(), bean.getUserId(), bean.getNickName(), bean.getAvatarUrl(), 0);
					}
				});
			}
		}
	}
}
