package com.synoria.chat.logic;

import android.content.Context;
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
public class CallCenterLogic extends BaseChatLogic<CallCenterChatMsgBean> {
	private static CallCenterLogic instance;

	public static synchronized CallCenterLogic getInstance() {
		if (instance == null) {
			instance = new CallCenterLogic();
		}
		return instance;
	}

	private CallCenterLogic() {
		super(CallCenterChatMsgBean.class, Const.DB_CHAT_ACTION_CALLCENTER_MSG, "callcenter_msg_state");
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
		return MultiChatLogic.roomMessages(CallCenterChatMsgBean.class, roomJid, toUserId);
	}

	private CallCenterChatMsgBean getChatInfoTo(String roomJid, long roomID, String body, String msgType, String roomName,
			int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
		CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
		bean.setReplyMsg(isReplyMsg);
		bean.setReplyUserId(replyUserId);
		bean.setReplyNickName(replyNickName);
		bean.setByReplyId(byReplyId);
		bean.setSenderRole(senderRole);
		return own(MultiChatLogic.inRoom(bean, roomJid, roomID, roomName, SettingUtil.getInstance().getUserId()), body, msgType);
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
		sendVoice(getChatInfoTo(roomJid, roomID, ChatLogic.voiceJson("", duration, format), Const.MSG_TYPE_VOICE,
				roomName, senderRole, byReplyId, isReplyMsg, replyUserId, replyNickName), path);
	}

	public void sendMsgImg(String roomJid, long roomID, String roomName, ImageItem item, int senderRole, int byReplyId,
			boolean isReplyMsg, long replyUserId, String replyNickName) {
		sendImage(getChatInfoTo(roomJid, roomID, ChatLogic.imageJson("", item.getWidth(), item.getHeight()),
				Const.MSG_TYPE_IMG, roomName, senderRole, byReplyId, isReplyMsg, replyUserId, replyNickName), item);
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
		resendUnsent();
	}

	@Override
	Message packetOf(CallCenterChatMsgBean bean) {
		return buildMessage(bean);
	}

	@Override
	boolean store(CallCenterChatMsgBean bean) {
		CallcenterChatOperDb.getInstance().insertCallcenterMsg(bean);
		updateSession(bean.getFromJid(), bean.getRoomID(), bean.getRoomName(),
				ChatLogic.getShowContent(bean.getType(), bean.getContent()), 0);
		return true;
	}

	@Override
	void update(CallCenterChatMsgBean bean) {
		CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
	}

	@Override
	long timeOf(CallCenterChatMsgBean bean) {
		return bean.getDate();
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
		MultiChatOperDb.getInstance().insertOrUpdateMultiSession(MultiChatLogic.roomSession(Const.SESSION_TYPE_CALLCENTER_CHAT,
				roomJid, roomId, roomName, content, notReadCount));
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
		long senderId = MultiChatLogic.senderOf(message);
		String msgType = ChatLogic.stringProperty(message, "msgType", Const.MSG_TYPE_TEXT);
		String body = message.getBody() == null ? "" : message.getBody();
		if (senderId == SettingUtil.getInstance().getUserId()) {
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
		MultiChatLogic.inRoom(bean, roomJid + "/" + senderId, roomId, roomName, senderId);
		CallcenterChatOperDb.getInstance().insertCallcenterMsg(received(bean, message, msgType, body));
		updateSession(roomJid, roomId, roomName, MultiChatLogic.senderLine(message, msgType, body),
				(int) MultiChatLogic.unreadCount(CallCenterChatMsgBean.class, roomJid));
		if (isBroadcast) {
			announceReceived(Const.ACTION_SHOW_CALLCENTER_CHAT_NOTIFICATION, MultiChatOperDb.getInstance().getSessionByRoomid(roomId), isRing);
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
