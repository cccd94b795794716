/*
 * The room JID and name are read from the intent, the name is resolved as a string resource, and a
 * clear-history action sits behind a confirm dialog. Confirming deletes the stored messages whose
 * sender begins with the room JID and that were addressed to the current user. It then broadcasts
 * DB_CHAT_ACTION_CALLCENTER_MSG with isSetSelected through ChatLogic, and closes.
 */
package com.synoria.chat.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.DbUtilDao;
import com.synoria.map.BaseActivity;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;

/**
 * Settings of a help room for its staff ("groupName", "roomId", "roomJid"): the room's name and
 * clearing the room's history on this device.
 */
public class CallCenterManageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_activity);
		final String roomJid = getIntent().getStringExtra("roomJid");
		String roomName = getIntent().getStringExtra("groupName");
		// groupName is taken as the name of a string resource, not as display text. getIdentifier
		// returns 0 when no such string exists, and then the generic chat title is shown.
		int nameId = roomName == null ? 0 : getResources().getIdentifier(roomName, "string", getPackageName());
		((TextView) findViewById(R.id.chat_title)).setText(nameId != 0 ? getString(nameId) : getString(R.string.sChat));
		findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView clearTv = (TextView) findViewById(R.id.chat_bottom_action);
		clearTv.setVisibility(View.VISIBLE);
		clearTv.setText(R.string.sChatClearHistory);
		clearTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CallCenterManageActivity.this).setMessage(R.string.sChatClearHistory)
						.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The LIKE pattern roomJid + "%" matches every sender JID that
									// starts with the room's JID, so messages from any member
									// address under the room are removed. Only rows addressed to
									// the current user id are affected.
									DbUtilDao.getDb().delete(CallCenterChatMsgBean.class, WhereBuilder.b("fromJid", "LIKE", roomJid + "%")
											.and("toUserId", "=", SettingUtil.getInstance().getUserId()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(Const.DB_CHAT_ACTION_CALLCENTER_MSG);
								intent.putExtra("isSetSelected", true);
								ChatLogic.sendBroadcast(intent);
								finish();
							}
						}).setNegativeButton(R.string.sCancel, null).show();
			}
		});
	}
}
