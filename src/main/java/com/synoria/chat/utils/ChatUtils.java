package com.synoria.chat.utils;

import android.content.Context;

import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ToJsonUtils;

import de.greenrobot.event.EventBus;

/**
 * Hands a place picked in the search screens (currState 7) to the chat that asked for it.
 */
public class ChatUtils {

	/**
	 * Posts the place as a SharePoiEvent for the chat kind stored in SynoriaApplication.chatType
	 * (0 single, 1 group, 2 call centre); the open chat screen sends it.
	 */
	public static String getSendLocationJson(Context context, InfoBarItem item) {
		String json = ToJsonUtils.getShareMsgJson(item);
		SharePoiEvent event = new SharePoiEvent();
		event.type = SynoriaApplication.chatType;
		event.content = json;
		EventBus.getDefault().post(event);
		return json;
	}
}
