package com.synoria.chat.logic;

import org.jivesoftware.smack.packet.Message;

/**
 * Messages the server kept while the user was offline, fetched after each login: each goes to the
 * logic of its kind, like a message received online.
 */
public class OfflineMsgLogic {
	private static OfflineMsgLogic instance;

	public static synchronized OfflineMsgLogic getInstance() {
		if (instance == null) {
			instance = new OfflineMsgLogic();
		}
		return instance;
	}

	private OfflineMsgLogic() {
	}

	/** Stores and announces the message; isRing asks for sound and vibration with its notice. */
	public void dealOfflineMsg(Message message, boolean isRing) {
		Message.Type type = message.getType();
		if (type == Message.Type.chat) {
			ChatLogic.getInstance().dealSingleChatMsg(message, true, true, isRing);
		} else if (type == Message.Type.groupchat) {
			MultiChatLogic.getInstance().dealGroupChat(message, true, true, isRing);
		} else if (type == Message.Type.callcenterchat) {
			CallCenterLogic.getInstance().dealCallCenterChat(message, true, true, isRing);
		}
	}
}
