/*
 * Shows and edits one group's settings from its "groupName", "roomId" and "roomJid" extras. The
 * member list is read from `MultiChatLogic` into `members`, which the adapter shares, and is
 * reloaded after an add. Adding members opens `CreateGroupActivity` in its add mode for a result.
 * Renaming and leaving go straight to `MultiChatLogic`. Every way out goes through `finishWith`,
 * so the caller always gets the group's current name back.
 */
package com.synoria.chat.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.utils.Const;
import com.synoria.map.BaseActivity;
import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's settings ("groupName", "roomId", "roomJid"): its members, renaming (tap the title),
 * adding members and leaving it. The result carries the current "groupName", and "bFinish" when
 * the group was left.
 */
public class ManageGroupActivity extends BaseActivity {
	/**
	 * Marks the add-members request so `onActivityResult` reloads only for it.
	 */
	private static final int REQUEST_ADD = 1;
	private String groupName;
	private long roomId;
	private String roomJid;
	private TextView titleTv;
	private final List<ChatGroupMemberBean> members = new ArrayList<ChatGroupMemberBean>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_activity);
		groupName = getIntent().getStringExtra("groupName");
		// Falls back to 0 when "roomId" is absent.
		roomId = getIntent().getLongExtra("roomId", 0);
		roomJid = getIntent().getStringExtra("roomJid");
		titleTv = (TextView) findViewById(R.id.chat_title);
		showName();
		titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rename();
			}
		});
		findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow reports the group as not left and passes back any new name.
				finishWith(false);
			}
		});
		TextView addTv = (TextView) findViewById(R.id.chat_ok);
		addTv.setVisibility(View.VISIBLE);
		addTv.setText(R.string.sChatAddMembers);
		addTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManageGroupActivity.this, CreateGroupActivity.class);
				// A non-null "roomJid" is what puts `CreateGroupActivity` into add mode rather
				// than group creation.
				intent.putExtra("roomJid", roomJid);
				intent.putExtra("roomId", roomId);
				intent.putExtra("groupName", groupName);
				startActivityForResult(intent, REQUEST_ADD);
			}
		});
		TextView quitTv = (TextView) findViewById(R.id.chat_bottom_action);
		quitTv.setVisibility(View.VISIBLE);
		quitTv.setText(R.string.sChatQuitGroup);
		quitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ManageGroupActivity.this).setMessage(R.string.sChatQuitGroupConfirm)
						.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The quit call is not waited on; the screen closes at once with
								// "bFinish" true.
								MultiChatLogic.getInstance().quitGroup(roomJid, roomId, groupName);
								finishWith(true);
							}
						}).setNegativeButton(R.string.sCancel, null).show();
			}
		});
		ListView listView = (ListView) findViewById(R.id.chat_listview);
		adapter = new MemberAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatGroupMemberBean m = members.get(position);
				ContactLogic.getInstance().jump2contactInfoPage(ManageGroupActivity.this, m.getUserId(), m.getNickName(), null, 0);
			}
		});
		// Must come after `adapter` is set, because `loadMembers` notifies it.
		loadMembers();
	}

	private void loadMembers() {
		// Refilled in place, because `MemberAdapter` holds this same list object; assigning a new
		// list would leave the adapter showing the old one.
		members.clear();
		members.addAll(MultiChatLogic.getInstance().getGroupMembers(roomId));
		adapter.notifyDataSetChanged();
	}

	private void showName() {
		// An empty name, or one containing `Const.defaultGroupName` (as a group created with a
		// blank name gets), shows as the localized default name instead.
		titleTv.setText(TextUtils.isEmpty(groupName) || groupName.contains(Const.defaultGroupName)
				? getString(R.string.sDefaultGroupName) : groupName);
	}

	private void rename() {
		final EditText input = new EditText(this);
		// Only a real name is prefilled, so a group with the default name opens the rename box
		// empty.
		if (groupName != null && !groupName.contains(Const.defaultGroupName)) {
			input.setText(groupName);
		}
		new AlertDialog.Builder(this).setTitle(R.string.sChatRenameGroup).setView(input)
				.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						// A blank or unchanged name is ignored. Otherwise `groupName` is updated
						// first, so `showName` and `finishWith` use the new one.
						if (!TextUtils.isEmpty(name) && !name.equals(groupName)) {
							groupName = name;
							MultiChatLogic.getInstance().renameGroup(roomJid, roomId, name);
							showName();
						}
					}
				}).setNegativeButton(R.string.sCancel, null).show();
	}

	/**
	 * Reports RESULT_OK on every exit, with `left` telling the caller whether the group was quit.
	 */
	private void finishWith(boolean left) {
		Intent data = new Intent();
		data.putExtra("groupName", groupName);
		data.putExtra("bFinish", left);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWith(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// `CreateGroupActivity` sets RESULT_OK only after calling `addMembers`, so a cancelled
		// pick skips the reload.
		if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
			loadMembers();
		}
	}

	private class MemberAdapter extends RowListAdapter<ChatGroupMemberBean> {
		MemberAdapter() {
			super(ManageGroupActivity.this, members, R.layout.chat_friend_item);
		}

		@Override
		protected void bind(View row, ChatGroupMemberBean m, int position, ViewGroup parent) {
			bindUser(context, row, m.getUserId(), m.getNickName());
			// Only the name and avatar show; the layout's content and action are cleared.
			row.findViewById(R.id.friend_content).setVisibility(View.GONE);
			((TextView) row.findViewById(R.id.friend_action)).setText("");
		}
	}
}
