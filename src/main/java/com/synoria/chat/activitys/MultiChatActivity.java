/*
 * Opens the group session passed as "ChatSessionBean" through `ChatLogic`, forwarding
 * "isFromNavi", then finishes at once, with or without a session, so this screen itself never
 * stays.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.tablebean.ChatSessionBean;

/**
 * Opens a group's conversation ("ChatSessionBean") in the chat screen.
 */
public class MultiChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChatSessionBean session = (ChatSessionBean) getIntent().getSerializableExtra("ChatSessionBean");
		if (session != null) {
			ChatLogic.openChat(this, session, getIntent().getBooleanExtra("isFromNavi", false));
		}
		finish();
	}
}
