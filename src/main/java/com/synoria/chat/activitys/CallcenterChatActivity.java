package com.synoria.chat.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.MultiChatOperDb;

/**
 * Opens a help room's chat ("ChatSessionBean", "CallCenterRoomBean"): the user's place in the room
 * and the conversation are stored, then the conversation opens in the chat screen.
 */
public class CallcenterChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChatSessionBean session = (ChatSessionBean) getIntent().getSerializableExtra("ChatSessionBean");
		CallCenterRoomBean room = (CallCenterRoomBean) getIntent().getSerializableExtra("CallCenterRoomBean");
		if (session != null) {
			if (room != null) {
				CallCenterLogic.getInstance().saveRoom(room);
			}
			if (MultiChatOperDb.getInstance().getSessionByRoomid(session.getRoomID()) == null) {
				MultiChatOperDb.getInstance().insertOrUpdateMultiSession(session);
			}
			ChatLogic.openChat(this, session, getIntent().getBooleanExtra("isFromNavi", false));
		}
		finish();
	}
}
