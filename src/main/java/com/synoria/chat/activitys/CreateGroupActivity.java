/*
 * Lets the user pick contacts, either one contact to share with or several to start a group or
 * join an existing one. The contact list comes from the local database for the signed-in user.
 * When a room is given, its current members are left out. In the single-pick modes the first tap
 * ends the screen; otherwise taps toggle ids in `checked`, and the OK button runs `done()`.
 * `done()` gathers the checked contacts in list order, then adds them to the room at once or
 * creates the group on a background thread and opens its chat. The adapter reads both `contacts`
 * and `checked` directly, so both must stay the same objects.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.ContactOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks contacts. With "bShareBoobuz" one contact is returned as "contact"; with "bPoi" the place
 * in "content" is sent to the contact picked; with "roomJid" (and "roomId", "groupName") the
 * picked contacts join that group; otherwise a new group is made of them.
 */
public class CreateGroupActivity extends BaseActivity {
	/**
	 * Set from "bShareBoobuz": a tap returns the contact to the caller instead of checking it.
	 */
	private boolean shareBoobuz;
	/**
	 * Set from "bPoi": a tap sends the place in "content" to the tapped contact.
	 */
	private boolean sharePoi;
	/**
	 * Non-null means add mode for that group; null means a new group is created.
	 */
	private String roomJid;
	/**
	 * Final because `PickAdapter` is built on this very list; positions in the list view index
	 * straight into it.
	 */
	private final List<ContactBean> contacts = new ArrayList<ContactBean>();
	/**
	 * User ids, not positions, so a contact's check follows it and a toggle is a set add or
	 * remove.
	 */
	private final Set<Long> checked = new HashSet<Long>();
	private EditText nameEt;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_activity);
		Intent intent = getIntent();
		shareBoobuz = intent.getBooleanExtra("bShareBoobuz", false);
		sharePoi = intent.getBooleanExtra("bPoi", false);
		roomJid = intent.getStringExtra("roomJid");
		// Both share modes finish on the first tap, so they get no OK button, no name field and no
		// check boxes.
		final boolean pickOne = shareBoobuz || sharePoi;
		TextView titleTv = (TextView) findViewById(R.id.chat_title);
		TextView okTv = (TextView) findViewById(R.id.chat_ok);
		nameEt = (EditText) findViewById(R.id.chat_edit);
		if (pickOne) {
			titleTv.setText(R.string.sChatSelectContact);
		} else {
			titleTv.setText(roomJid == null ? R.string.sChatCreateGroup : R.string.sChatAddMembers);
			okTv.setVisibility(View.VISIBLE);
			okTv.setText(R.string.sOK);
			okTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					done();
				}
			});
			// Only a new group gets a name; in add mode the group already has one.
			if (roomJid == null) {
				nameEt.setVisibility(View.VISIBLE);
				nameEt.setHint(R.string.sChatGroupName);
			}
		}
		findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<ContactBean> all = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
		Set<Long> members = new HashSet<Long>();
		if (roomJid != null) {
			// "roomId" falls back to 0 when the extra is absent.
			for (ChatGroupMemberBean m : MultiChatLogic.getInstance().getGroupMembers(intent.getLongExtra("roomId", 0))) {
				members.add(m.getUserId());
			}
		}
		if (all != null) {
			for (ContactBean bean : all) {
				// Existing members are dropped, so they cannot be picked again. For example, with
				// contacts 5, 7 and 9 and members {7}, the list shows 5 and 9.
				if (!members.contains(bean.getUserId())) {
					contacts.add(bean);
				}
			}
		}
		ListView listView = (ListView) findViewById(R.id.chat_listview);
		adapter = new PickAdapter(!pickOne);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactBean bean = contacts.get(position);
				// The flags are checked in this order, so with both set the contact is returned
				// and no place is sent.
				if (shareBoobuz) {
					Intent result = new Intent();
					result.putExtra("contact", bean);
					setResult(RESULT_OK, result);
					finish();
				} else if (sharePoi) {
					ChatLogic.getInstance().sendSharePoiMsg(bean.getUserId(), bean.getNickName(), getIntent().getStringExtra("content"));
					Tools.showToast(R.string.sChatShareSent);
					finish();
				} else {
					// `remove` returns false when the id was not checked, and only then is it
					// added. Tapping 5 twice therefore goes {} → {5} → {}.
					if (!checked.remove(bean.getUserId())) {
						checked.add(bean.getUserId());
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void done() {
		final List<ContactBean> picked = new ArrayList<ContactBean>();
		// Walking `contacts` rather than `checked` keeps the picked contacts in list order.
		for (ContactBean bean : contacts) {
			if (checked.contains(bean.getUserId())) {
				picked.add(bean);
			}
		}
		// Nothing checked: the toast repeats the "select contact" prompt and the screen stays
		// open.
		if (picked.isEmpty()) {
			Tools.showToast(R.string.sChatSelectContact);
			return;
		}
		if (roomJid != null) {
			// Called on the main thread; RESULT_OK is set without waiting on its outcome, and the
			// manage screen reloads members on that result.
			MultiChatLogic.getInstance().addMembers(roomJid, getIntent().getLongExtra("roomId", 0),
					getIntent().getStringExtra("groupName"), picked);
			setResult(RESULT_OK);
			finish();
			return;
		}
		String name = nameEt.getText().toString().trim();
		// A blank or all-space name becomes `Const.defaultGroupName`, which the manage screen
		// shows as the localized default name.
		final String roomName = TextUtils.isEmpty(name) ? Const.defaultGroupName : name;
		new AsyncTask<Void, Void, ChatSessionBean>() {
			@Override
			protected ChatSessionBean doInBackground(Void... params) {
				return MultiChatLogic.getInstance().createGroup(roomName, picked);
			}

			@Override
			protected void onPostExecute(ChatSessionBean session) {
				if (session == null) {
					// On failure only a network-error toast shows, and the screen stays open with
					// its checks so OK can be tried again.
					Tools.showToast(R.string.sAlertNetError);
					return;
				}
				// Opens the new group's chat as not coming from navigation, then closes the
				// picker.
				ChatLogic.openChat(CreateGroupActivity.this, session, false);
				finish();
			}
		}.execute();
	}

	/**
	 * Contact rows with a check box in the multi-pick modes.
	 */
	private class PickAdapter extends RowListAdapter<ContactBean> {
		private final boolean withCheck;

		PickAdapter(boolean withCheck) {
			// Binds to the activity's own `contacts` list, so later changes to it show after a
			// notify.
			super(CreateGroupActivity.this, contacts, R.layout.chat_friend_item);
			this.withCheck = withCheck;
		}

		@Override
		protected void bind(View row, ContactBean bean, int position, ViewGroup parent) {
			bindUser(context, row, bean.getUserId(), bean.getNickName());
			// Only the user's name and avatar are kept; the layout's content view is hidden and
			// its action text blanked.
			row.findViewById(R.id.friend_content).setVisibility(View.GONE);
			((TextView) row.findViewById(R.id.friend_action)).setText("");
			CheckBox check = (CheckBox) row.findViewById(R.id.friend_check);
			check.setVisibility(withCheck ? View.VISIBLE : View.GONE);
			// The check state is read from `checked` on every bind, so a notify after a toggle is
			// enough to update it.
			check.setChecked(checked.contains(bean.getUserId()));
		}
	}
}
