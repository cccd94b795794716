package com.synoria.chat.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.bean.ImageItem;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Call-centre chat: the help rooms of the app (the world rooms everybody may use, and rooms the
 * user was given a role in), and their messages of type callcenterchat. A message may answer
 * another user's one (isReplyMsg); it then goes to that user in the room.
 */
public class CallCenterLogic {
	private static CallCenterLogic instance;

	public static synchronized CallCenterLogic getInstance() {
		if (instance == null) {
			instance = new CallCenterLogic();
		}
		return instance;
	}

	private CallCenterLogic() {
	}

	// ------------------------------------------------------------------ rooms

	/**
	 * The world help rooms: the stored ones, or the app's three default rooms, visitor role. A help
	 * room is the chat server account its staff answer from (the server delivers callcenterchat
	 * messages to accounts, not to its group-chat rooms).
	 */
	public List<CallCenterRoomBean> getWorldCallcenter() {
		List<CallCenterRoomBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(CallCenterRoomBean.class)
					.where("callcenterType", "=", Const.CALLCENTER_TYPE_WORLD).orderBy("callcenterID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null && list.size() > 0) {
			return list;
		}
		list = new ArrayList<CallCenterRoomBean>();
		String[] names = {"team", "booking", "tour"};
		for (int i = 0; i < names.length; i++) {
			CallCenterRoomBean bean = new CallCenterRoomBean();
			bean.setCallcenterID(i + 1);
			bean.setCallcenterJID(names[i] + "@" + VersionDef.XMPP_SERVICE_NAME);
			bean.setCallcenterName("sCallCenterGroup" + (i + 1));
			bean.setCallcenterRole(Const.CALLCENTER_ROLE_VISTOR);
			bean.setCallcenterType(Const.CALLCENTER_TYPE_WORLD);
			list.add(bean);
		}
		return list;
	}

	/** The user's place in help room roomId (stored, or a world room as visitor); null when unknown. */
	public CallCenterRoomBean getSelfInCallcenterInfo(long roomId) {
		try {
			CallCenterRoomBean bean = DbUtilDao.getDb().findFirst(Selector.from(CallCenterRoomBean.class)
					.where("callcenterID", "=", roomId));
			if (bean != null) {
				return bean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (CallCenterRoomBean bean : getWorldCallcenter()) {
			if (bean.getCallcenterID() == roomId) {
				return bean;
			}
		}
		return null;
	}

	/** Keeps the user's place in a help room, replacing the one stored for that room. */
	public void saveRoom(CallCenterRoomBean bean) {
		try {
			DbUtilDao.getDb().delete(CallCenterRoomBean.class, WhereBuilder.b("callcenterID", "=", bean.getCallcenterID()));
			DbUtilDao.getDb().save(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ stored messages

	/** The room's messages, oldest first; its received ones count as read from now on. */
	public List<CallCenterChatMsgBean> getCallcenterChatMsgList(String roomJid, long toUserId) {
		List<CallCenterChatMsgBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(CallCenterChatMsgBean.class).where("fromJid", "LIKE", roomJid + "%")
					.and("toUserId", "=", toUserId).orderBy("date", false));
			MultiChatLogic.markRead(CallCenterChatMsgBean.class, roomJid, toUserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<CallCenterChatMsgBean>() : new ArrayList<CallCenterChatMsgBean>(list);
	}

	private CallCenterChatMsgBean getChatInfoTo(String roomJid, long roomID, String body, String msgType, String roomName,
			int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
		CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
		bean.setReplyMsg(isReplyMsg);
		bean.setReplyUserId(replyUserId);
		bean.setReplyNickName(replyNickName);
		bean.setByReplyId(byReplyId);
		bean.setSenderRole(senderRole);
		bean.setSendUseId(SettingUtil.getInstance().getUserId());
		bean.setToUserId(SettingUtil.getInstance().getUserId());
		bean.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		bean.setRoomName(roomName);
		bean.setRoomID(roomID);
		bean.setFromJid(roomJid);
		bean.setIsComing(Const.MESSAGE_TYPE_SEND);
		bean.setContent(body);
		bean.setDate(DateUtils.getCurrTime());
		bean.setIsReaded(Const.MESSAGE_READ);
		bean.setType(msgType);
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		return bean;
	}

	// ------------------------------------------------------------------ sending

	public void sendMsgText(String roomJid, long roomID, String text, String roomName, int senderRole, int byReplyId,
			boolean isReplyMsg, long replyUserId, String replyNickName) {
		sendNew(getChatInfoTo(roomJid, roomID, text, Const.MSG_TYPE_TEXT, roomName, senderRole, byReplyId, isReplyMsg, replyUserId, replyNickName));
	}

	public void sendShareAppMsg(Context context, String roomJid, long roomID, String body, String roomName, int senderRole,
			int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
		sendNew(getChatInfoTo(roomJid, roomID, ChatLogic.getShareAppJson(context), Const.MSG_TYPE_SHARE_APP, roomName,
				senderRole, byReplyId, isReplyMsg, replyUserId, replyNickName));
	}

	public void sendSharePoiMsg(String roomJid, long roomID, String json, String roomName, int senderRole, int byReplyId,
			boolean isReplyMsg, long replyUserId, String replyNickName) {
		sendNew(getChatInfoTo(roomJid, roomID, json, Const.MSG_TYPE_SHARE, roomName, senderRole, byReplyId, isReplyMsg, replyUserId, replyNickName));
	}

	public void sendMsgVoice(String roomJid, long roomID, String roomName, String format, String path, long duration,
			int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
		CallCenterChatMsgBean bean = getChatInfoTo(roomJid, roomID, ChatLogic.voiceJson("", duration, format), Const.MSG_TYPE_VOICE,
				roomName, senderRole, byReplyId, isReplyMsg, replyUserId, replyNickName);
		bean.setMediaNativePath(path);
		bean.setVoiceReaded(1);
		sendNew(bean);
	}

	public void sendMsgImg(String roomJid, long roomID, String roomName, ImageItem item, int senderRole, int byReplyId,
			boolean isReplyMsg, long replyUserId, String replyNickName) {
		CallCenterChatMsgBean bean = getChatInfoTo(roomJid, roomID, ChatLogic.imageJson("", item.getWidth(), item.getHeight()),
				Const.MSG_TYPE_IMG, roomName, senderRole, byReplyId, isReplyMsg, replyUserId, replyNickName);
		bean.setMediaNativePath(ChatLogic.preparePicture(item));
		bean.setMediaThumbNativePath(item.getSourcePath());
		sendNew(bean);
	}

	/** A real-time location state to the room, stored as a message of that type. */
	public void sendRealTimeLocation(String roomJid, long roomID, String state, String roomName, String position) {
		CallCenterRoomBean room = getSelfInCallcenterInfo(roomID);
		int role = room == null ? Const.CALLCENTER_ROLE_VISTOR : room.getCallcenterRole();
		sendNew(getChatInfoTo(roomJid, roomID, position == null ? "" : position, state, roomName, role, 0, false, 0, ""));
		ChatLogic.startPositionTimer(state);
	}

	/** Joins the room's share (or updates the own position in it); not stored. */
	public void confirmRealTimeLocation(String roomJid, long roomID, String state, String roomName, String position) {
		CallCenterChatMsgBean bean = getChatInfoTo(roomJid, roomID, position, Const.REAL_TIME_LOCATION_CONFIRM, roomName,
				Const.CALLCENTER_ROLE_VISTOR, 0, false, 0, "");
		final Message message = buildMessage(bean);
		message.setProperty("state", state);
		ChatLogic.sender.execute(new Runnable() {
			@Override
			public void run() {
				ChatLogic.sendPacket(message);
			}
		});
	}

	/** Sends again the own help-room messages of the last hour that did not go out; older ones fail. */
	public void reSendCallcenterMsgs() {
		List<CallCenterChatMsgBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(CallCenterChatMsgBean.class)
					.where("toUserId", "=", SettingUtil.getInstance().getUserId())
					.and("isComing", "=", Const.MESSAGE_TYPE_SEND).and("sendStatus", "!=", Const.MSG_SEND_STATUS_SUCCESS));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list == null) {
			return;
		}
		for (CallCenterChatMsgBean bean : list) {
			if (DateUtils.getCurrTime() - bean.getDate() > Const.MESSAGE_SEND_FAILED_TIME) {
				bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
			} else {
				send(bean);
			}
		}
	}

	/** Uploads and sends an own video or file message stored without its download address. */
	public void sendPendingMedia(CallCenterChatMsgBean bean) {
		if (!ChatLogic.isPendingMedia(bean.getIsComing(), bean.getType(), bean.getContent())
				|| bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED || !ChatLogic.startUpload(bean.getMessageId())) {
			return;
		}
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		send(bean);
	}

	/** Sends a failed own message again. */
	public void resend(CallCenterChatMsgBean bean) {
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
		send(bean);
	}

	private void sendNew(CallCenterChatMsgBean bean) {
		bean.setMessageId(buildMessage(bean).getPacketID());
		CallcenterChatOperDb.getInstance().insertCallcenterMsg(bean);
		updateSession(bean.getFromJid(), bean.getRoomID(), bean.getRoomName(),
				ChatLogic.getShowContent(bean.getType(), bean.getContent()), 0);
		Intent intent = new Intent(Const.DB_CHAT_ACTION_CALLCENTER_MSG);
		intent.putExtra("isSetSelected", true);
		ChatLogic.sendBroadcast(intent);
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
		send(bean);
	}

	private void send(final CallCenterChatMsgBean bean) {
		ChatLogic.sender.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				String content = ChatLogic.uploadIfNeeded(bean.getType(), bean.getContent(), bean.getMediaNativePath());
				if (content != null) {
					bean.setContent(content);
					Message message = buildMessage(bean);
					if (bean.getMessageId() != null) {
						message.setPacketID(bean.getMessageId());
					}
					ok = ChatLogic.sendPacket(message);
				}
				bean.setSendStatus(ok ? Const.MSG_SEND_STATUS_SUCCESS : Const.MSG_SEND_STATUS_FAILED);
				CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
				ChatLogic.endUpload(bean.getMessageId());
				Intent intent = new Intent("callcenter_msg_state");
				intent.putExtra("msgbean", bean);
				ChatLogic.sendBroadcast(intent);
			}
		});
	}

	/** The callcenterchat message of a stored one; an answer goes to the answered user in the room. */
	private Message buildMessage(CallCenterChatMsgBean bean) {
		String toJid = bean.getFromJid();
		if (bean.isReplyMsg()) {
			toJid = toJid + "/" + bean.getReplyUserId() + "@" + ChatLogic.serviceName();
		}
		Message message = new Message(toJid, Message.Type.callcenterchat);
		if (!TextUtils.isEmpty(bean.getContent())) {
			message.setBody(bean.getContent());
		}
		message.setProperty("isReplyMsg", bean.isReplyMsg() ? 1 : 0);
		message.setProperty("replyUserId", bean.getReplyUserId());
		message.setProperty("replyNickName", ChatLogic.nonNull(bean.getReplyNickName()));
		message.setProperty("byReplyId", bean.getByReplyId());
		message.setProperty("senderRole", bean.getSenderRole());
		message.setProperty("msgType", bean.getType());
		message.setProperty("roomName", ChatLogic.nonNull(bean.getRoomName()));
		message.setProperty("roomId", bean.getRoomID());
		message.setProperty("fromUserId", SettingUtil.getInstance().getUserId());
		message.setProperty("fromImgUrl", ChatLogic.nonNull(SettingUtil.getInstance().getUserAvatarUrl()));
		message.setProperty("fromNickName", ChatLogic.nonNull(SettingUtil.getInstance().getUserNickName()));
		return message;
	}

	private void updateSession(String roomJid, long roomId, String roomName, String content, int notReadCount) {
		ChatSessionBean session = new ChatSessionBean();
		session.setFromJid(roomJid);
		session.setRoomJid(roomJid);
		session.setRoomID(roomId);
		session.setRoomName(roomName);
		session.setToUserId(SettingUtil.getInstance().getUserId());
		session.setContent(content);
		session.setType(Const.MSG_TYPE_TEXT);
		session.setIsdispose("0");
		session.setChatType(Const.SESSION_TYPE_CALLCENTER_CHAT);
		session.setNotReadCount(notReadCount);
		session.setTime(DateUtils.getCurrTime());
		MultiChatOperDb.getInstance().insertOrUpdateMultiSession(session);
	}

	// ------------------------------------------------------------------ receiving

	/**
	 * A help-room message of another user: stored with the room's session (isSave), announced
	 * (isBroadcast) and notified (with sound when isRing).
	 */
	public void dealCallCenterChat(Message message, boolean isSave, boolean isBroadcast, boolean isRing) {
		String from = message.getFrom();
		if (from == null) {
			return;
		}
		String roomJid = from.contains("/") ? from.substring(0, from.indexOf('/')) : from;
		Object fromUserId = message.getProperty("fromUserId");
		long senderId = fromUserId != null ? Long.parseLong(fromUserId.toString()) : ChatLogic.userIdOf(from);
		long me = SettingUtil.getInstance().getUserId();
		String msgType = ChatLogic.stringProperty(message, "msgType", Const.MSG_TYPE_TEXT);
		String body = message.getBody() == null ? "" : message.getBody();
		if (senderId == me) {
			return;
		}
		if (Const.REAL_TIME_LOCATION_CONFIRM.equals(msgType)) {
			ChatLogic.joinRealTimeShare(senderId, body);
			return;
		}
		if (Const.REAL_TIME_LOCATION_END.equals(msgType)) {
			ChatLogic.leaveRealTimeShare(senderId);
		}
		if (!isSave || ChatLogic.isStored(CallCenterChatMsgBean.class, message.getPacketID())) {
			return;
		}
		long roomId = Long.parseLong(ChatLogic.stringProperty(message, "roomId", "0"));
		String roomName = ChatLogic.stringProperty(message, "roomName", "");
		CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
		bean.setReplyMsg("1".equals(ChatLogic.stringProperty(message, "isReplyMsg", "0")));
		bean.setReplyUserId(Long.parseLong(ChatLogic.stringProperty(message, "replyUserId", "0")));
		bean.setReplyNickName(ChatLogic.stringProperty(message, "replyNickName", ""));
		bean.setByReplyId(Integer.parseInt(ChatLogic.stringProperty(message, "byReplyId", "0")));
		bean.setSenderRole(Integer.parseInt(ChatLogic.stringProperty(message, "senderRole", String.valueOf(Const.CALLCENTER_ROLE_VISTOR))));
		bean.setRoomID(roomId);
		bean.setRoomName(roomName);
		bean.setFromJid(roomJid + "/" + senderId);
		bean.setToUserId(me);
		bean.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		bean.setSendUseId(senderId);
		bean.setContent(body);
		bean.setType(msgType);
		bean.setDate(DateUtils.getCurrTime());
		bean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
		bean.setIsReaded(Const.MESSAGE_UNREAD);
		bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
		bean.setMessageId(message.getPacketID());
		if (Const.MSG_TYPE_VOICE.equals(msgType)) {
			bean.setMediaNativePath(ChatLogic.downloadMedia(ChatLogic.mediaUrl(msgType, body), "." + Const.VOC));
			bean.setVoiceReaded(0);
		}
		CallcenterChatOperDb.getInstance().insertCallcenterMsg(bean);
		String nick = ChatLogic.stringProperty(message, "fromNickName", "");
		String content = (TextUtils.isEmpty(nick) ? "" : nick + ": ") + ChatLogic.getShowContent(msgType, body);
		updateSession(roomJid, roomId, roomName, content, (int) MultiChatLogic.unreadCount(CallCenterChatMsgBean.class, roomJid));
		if (isBroadcast) {
			ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_CALLCENTER_MSG));
			ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
			ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_UNREAD_MSG));
			ChatLogic.notifyOrForward(Const.ACTION_SHOW_CALLCENTER_CHAT_NOTIFICATION,
					MultiChatOperDb.getInstance().getSessionByRoomid(roomId), isRing);
		}
	}

	/** The status-bar notice of a help-room session; its id is the hash of the room's JID. */
	public void showNotice(ChatSessionBean bean, boolean isRing) {
		if (bean == null || bean.getRoomJid() == null) {
			return;
		}
		Context c = SynoriaApplication.getInstance();
		int nameId = bean.getRoomName() == null ? 0 : c.getResources().getIdentifier(bean.getRoomName(), "string", c.getPackageName());
		String title = nameId != 0 ? c.getString(nameId) : c.getString(R.string.sChat);
		ChatLogic.notify(bean.getRoomJid().hashCode(), title, bean.getContent(), bean, isRing);
	}
}
