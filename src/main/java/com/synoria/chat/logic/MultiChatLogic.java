/*
 * Group chat over multi-user rooms, kept in one lazily created instance whose joined-room cache
 * belongs to a single connection. Outgoing messages are built into groupchat packets that carry
 * the sender's id, nickname, avatar, room id and room name, and they are sent only after
 * ensureJoined has the room joined on the current connection. Group state (the group contact,
 * member rows, session and messages) lives only in the database: createGroup, addMembers,
 * renameGroup and quitGroup change it locally and tell the others through hidden messages.
 * dealGroupChat handles incoming room packets and passes the hidden ones to dealSpecial, which
 * makes the same changes on the receiving side.
 */
package com.synoria.chat.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group chat in multi-user rooms (room@conference.<service>, the own nick in a room being the user
 * id): creating and leaving groups, joining the user's rooms, storing, sending and receiving room
 * messages. Invitations travel as hidden one-to-one messages (Const.MSG_TYPE_NODISPLAY); renames
 * and member changes as hidden room messages whose "special" property holds
 * Const.MULTI_SPECIAL_MSG_*.
 */
public class MultiChatLogic extends BaseChatLogic<MultiChatMsgBean> {
	private static MultiChatLogic instance;
	/**
	 * Rooms joined on joinedOn, keyed by bare room JID. It is guarded by this instance's monitor:
	 * ensureJoined is synchronized, and quitGroup locks MultiChatLogic.this before removing an
	 * entry.
	 */
	private final Map<String, MultiUserChat> joinedRooms = new HashMap<String, MultiUserChat>();
	/**
	 * The connection the cache belongs to. When SynoriaApplication.xmppConnection is a different
	 * object, ensureJoined empties the cache, because rooms joined on the old connection do not
	 * carry over.
	 */
	private XMPPConnection joinedOn;

	public static synchronized MultiChatLogic getInstance() {
		if (instance == null) {
			instance = new MultiChatLogic();
		}
		return instance;
	}

	private MultiChatLogic() {
		super(MultiChatMsgBean.class, Const.DB_CHAT_ACTION_MULTI_MSG, "multi_msg_state");
	}

	/** The room service of the chat server. */
	public static String mucService() {
		// createGroup builds room JIDs such as group12345@conference.<service> on this domain.
		return "conference." + VersionDef.XMPP_SERVICE_NAME;
	}

	// ------------------------------------------------------------------ stored messages

	/** The room's messages, oldest first; its received ones count as read from now on. */
	public List<MultiChatMsgBean> getChatMsgList(String roomJid, long toUserId) {
		return roomMessages(MultiChatMsgBean.class, roomJid, toUserId);
	}

	/** A room's messages in table, oldest first; its received ones count as read from now on. */
	static <T> List<T> roomMessages(Class<T> table, String roomJid, long toUserId) {
		List<T> list = null;
		try {
			// LIKE roomJid% matches both the bare room JID, which own messages store as fromJid,
			// and the room/nick JIDs that dealGroupChat stores for received ones.
			list = DbUtilDao.getDb().findAll(Selector.from(table).where("fromJid", "LIKE", roomJid + "%")
					.and("toUserId", "=", toUserId).orderBy("date", false));
			// The list is read before marking, so the returned beans still carry the read flags
			// they had before this call.
			markRead(table, roomJid, toUserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers always get a fresh mutable list, which is empty when the query failed or found
		// nothing.
		return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
	}

	private static void markRead(Class<?> table, String roomJid, long toUserId) throws Exception {
		// Counting first means the two updates and the broadcasts run only when at least one
		// received message was unread.
		long unread = DbUtilDao.getDb().count(Selector.from(table).where("fromJid", "LIKE", roomJid + "%")
				.and("toUserId", "=", toUserId).and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT)
				.and("isReaded", "=", Const.MESSAGE_UNREAD));
		if (unread > 0) {
			// Marks the room's received messages read and then resets the session's notReadCount,
			// so the list and the session badge stay in step.
			DbUtilDao.getDb().execNonQuery("UPDATE \"" + Selector.tableName(table)
					+ "\" SET isReaded = ? WHERE fromJid LIKE ? AND toUserId = ? AND isComing = ?",
					Const.MESSAGE_READ, roomJid + "%", toUserId, Const.MESSAGE_TYPE_ACCEPT);
			DbUtilDao.getDb().execNonQuery("UPDATE \"" + Selector.tableName(ChatSessionBean.class)
					+ "\" SET notReadCount = 0 WHERE roomJid = ? AND toUserId = ?", roomJid, toUserId);
			ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_UNREAD_MSG));
			ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
		}
	}

	/** Received messages of a room that are not read yet. */
	static long unreadCount(Class<?> table, String roomJid) {
		// Counts for the signed-in user, not for a passed id; any database error is reported as 0.
		try {
			return DbUtilDao.getDb().count(Selector.from(table).where("fromJid", "LIKE", roomJid + "%")
					.and("toUserId", "=", SettingUtil.getInstance().getUserId())
					.and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT).and("isReaded", "=", Const.MESSAGE_UNREAD));
		} catch (Exception e) {
			return 0;
		}
	}

	private MultiChatMsgBean getChatInfoTo(String roomJid, long roomID, String body, String msgType, String roomName) {
		// An own message: the sender is the current user and fromJid is the bare room JID.
		return own(inRoom(new MultiChatMsgBean(), roomJid, roomID, roomName, SettingUtil.getInstance().getUserId()), body, msgType);
	}

	/** A room message (of a group or help room) of the given sender, stamped now. */
	static <M extends MultiChatMsgBean> M inRoom(M bean, String fromJid, long roomId, String roomName, long senderId) {
		bean.setSendUseId(senderId);
		bean.setRoomName(roomName);
		bean.setRoomID(roomId);
		bean.setFromJid(fromJid);
		bean.setDate(DateUtils.getCurrTime());
		return bean;
	}

	// ------------------------------------------------------------------ sending

	public void sendMsgText(String roomJid, long roomID, String text, String roomName) {
		sendNew(getChatInfoTo(roomJid, roomID, text, Const.MSG_TYPE_TEXT, roomName));
	}

	public void sendSharePoiMsg(String roomJid, long roomID, String json, String roomName) {
		sendNew(getChatInfoTo(roomJid, roomID, json, Const.MSG_TYPE_SHARE, roomName));
	}

	public void sendShareAppMsg(Context context, String roomJid, long roomID, String body, String roomName) {
		sendNew(getChatInfoTo(roomJid, roomID, ChatLogic.getShareAppJson(context), Const.MSG_TYPE_SHARE_APP, roomName));
	}

	public void sendMsgVoice(String roomJid, long roomID, String roomName, String format, String path, long duration) {
		// Voice and image bodies are built with an empty first argument; the local path or image
		// item goes to the base class separately.
		sendVoice(getChatInfoTo(roomJid, roomID, ChatLogic.voiceJson("", duration, format), Const.MSG_TYPE_VOICE, roomName), path);
	}

	public void sendMsgImg(String roomJid, long roomID, String roomName, ImageItem item) {
		sendImage(getChatInfoTo(roomJid, roomID, ChatLogic.imageJson("", item.getWidth(), item.getHeight()), Const.MSG_TYPE_IMG, roomName), item);
	}

	/** A real-time location state to the room, stored as a message of that type. */
	public void sendRealTimeLocation(String roomJid, long roomID, String state, String roomName, String position) {
		// The state string itself is the stored message type, and a null position is sent as an
		// empty body.
		sendNew(getChatInfoTo(roomJid, roomID, position == null ? "" : position, state, roomName));
		ChatLogic.startPositionTimer(state);
	}

	/** Joins the room's share (or updates the own position in it); not stored. */
	public void confirmRealTimeLocation(final String roomJid, final long roomID, String state, String roomName, String position) {
		// Sent straight to the room without storing; the "state" property carries the given state
		// while msgType marks it as a confirmation. Receivers act on it only when their
		// realTimeLocId equals this roomId.
		final Message message = buildMessage(roomJid, roomID, position, Const.REAL_TIME_LOCATION_CONFIRM, roomName);
		message.setProperty("state", state);
		// The sender executor runs the join and the send off the caller's thread.
		ChatLogic.sender.execute(new Runnable() {
			@Override
			public void run() {
				sendToRoom(roomJid, message);
			}
		});
	}

	/** Joins every room of the user, then sends again the own messages that did not go out. */
	public void reSendMultiMsgs() {
		// A group contact's userId is its room id (see storeGroup), which is why it is used to
		// look up the session.
		List<ContactBean> groups = ContactOperDb.getInstance().getAllGroups(SettingUtil.getInstance().getUserId());
		if (groups != null) {
			for (ContactBean group : groups) {
				ChatSessionBean session = MultiChatOperDb.getInstance().getSessionByRoomid(group.getUserId());
				if (session != null && session.getRoomJid() != null) {
					ensureJoined(session.getRoomJid());
				}
			}
		}
		// ensureJoined runs synchronously above, so the rooms are already joined when the unsent
		// messages are retried.
		resendUnsent();
	}

	/** Takes back an own room message: the room is told to drop it and it is deleted here. */
	public boolean recall(final MultiChatMsgBean bean) {
		// The body is the message id; receivers delete the row with that id in dealGroupChat.
		final Message message = buildMessage(bean.getFromJid(), bean.getRoomID(), bean.getMessageId(), Const.MSG_TYPE_RECALL, bean.getRoomName());
		ChatLogic.sender.execute(new Runnable() {
			@Override
			public void run() {
				sendToRoom(bean.getFromJid(), message);
			}
		});
		try {
			// The local delete does not wait for the send, so the method returns true whether or
			// not the room got the notice.
			DbUtilDao.getDb().delete(MultiChatMsgBean.class, WhereBuilder.b("messageId", "=", bean.getMessageId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	Message packetOf(MultiChatMsgBean bean) {
		// Rebuilds the packet from the stored bean; the sender details come from the current
		// settings, not from the bean.
		return buildMessage(bean.getFromJid(), bean.getRoomID(), bean.getContent(), bean.getType(), bean.getRoomName());
	}

	@Override
	boolean deliver(MultiChatMsgBean bean, Message message) {
		// False when the room could not be joined, for example while offline.
		return sendToRoom(bean.getFromJid(), message);
	}

	@Override
	boolean store(MultiChatMsgBean bean) {
		// Own messages update the session with an unread count of 0.
		MultiChatOperDb.getInstance().insertMultiChatMsg(bean);
		updateSession(bean.getFromJid(), bean.getRoomID(), bean.getRoomName(),
				ChatLogic.getShowContent(bean.getType(), bean.getContent()), 0);
		return true;
	}

	@Override
	void update(MultiChatMsgBean bean) {
		MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
	}

	@Override
	long timeOf(MultiChatMsgBean bean) {
		return bean.getDate();
	}

	private Message buildMessage(String roomJid, long roomId, String body, String msgType, String roomName) {
		Message message = new Message(roomJid, Message.Type.groupchat);
		// An empty body is left unset, so hidden messages without data go out without a body.
		if (!TextUtils.isEmpty(body)) {
			message.setBody(body);
		}
		message.setProperty("msgType", msgType);
		message.setProperty("roomName", ChatLogic.nonNull(roomName));
		// The roomId property lets receivers find the group without a session lookup; nonNull
		// keeps null strings out of the properties.
		message.setProperty("roomId", roomId);
		message.setProperty("fromUserId", SettingUtil.getInstance().getUserId());
		message.setProperty("fromNickName", ChatLogic.nonNull(SettingUtil.getInstance().getUserNickName()));
		message.setProperty("fromImgUrl", ChatLogic.nonNull(SettingUtil.getInstance().getUserAvatarUrl()));
		return message;
	}

	/** Sends in the room, joining it first when needed; false when that was not possible. */
	private boolean sendToRoom(String roomJid, Message message) {
		if (ensureJoined(roomJid) == null) {
			return false;
		}
		return ChatLogic.sendPacket(message);
	}

	/** The joined room on the current connection, or null when offline or the join failed. */
	synchronized MultiUserChat ensureJoined(String roomJid) {
		XMPPConnection conn = SynoriaApplication.xmppConnection;
		// No room is returned without an authenticated connection or for a null JID.
		if (conn == null || !conn.isAuthenticated() || roomJid == null) {
			return null;
		}
		// The comparison is by identity, so a reconnect that creates a new connection object
		// invalidates every cached room.
		if (conn != joinedOn) {
			joinedRooms.clear();
			joinedOn = conn;
		}
		MultiUserChat muc = joinedRooms.get(roomJid);
		// A cached room is reused only while it is still joined; otherwise a new MultiUserChat is
		// joined and replaces the entry.
		if (muc != null && muc.isJoined()) {
			return muc;
		}
		try {
			muc = new MultiUserChat(conn, roomJid);
			// The nickname in the room is the user's id as a decimal string.
			muc.join(String.valueOf(SettingUtil.getInstance().getUserId()));
			// Only successful joins are cached, so a failed join is tried again on the next call.
			joinedRooms.put(roomJid, muc);
			return muc;
		} catch (Exception e) {
			Debuglog.i("asmackException", "join " + roomJid + " failed=" + e.getMessage());
			return null;
		}
	}

	private void updateSession(String roomJid, long roomId, String roomName, String content, int notReadCount) {
		ChatSessionBean session = roomSession(Const.SESSION_TYPE_GROUP_CHAT, roomJid, roomId, roomName, content, notReadCount);
		session.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		MultiChatOperDb.getInstance().insertOrUpdateMultiSession(session);
	}

	/** The session of a group or help room (chatType), stamped now. */
	static ChatSessionBean roomSession(String chatType, String roomJid, long roomId, String roomName, String content, int notReadCount) {
		// fromJid and roomJid both hold the room JID; the type is always text and isdispose is
		// "0".
		ChatSessionBean session = new ChatSessionBean();
		session.setFromJid(roomJid);
		session.setRoomJid(roomJid);
		session.setRoomID(roomId);
		session.setRoomName(roomName);
		session.setToUserId(SettingUtil.getInstance().getUserId());
		session.setContent(content);
		session.setType(Const.MSG_TYPE_TEXT);
		session.setIsdispose("0");
		session.setChatType(chatType);
		session.setNotReadCount(notReadCount);
		session.setTime(DateUtils.getCurrTime());
		return session;
	}

	// ------------------------------------------------------------------ groups

	/**
	 * Creates a group with the given members (run off the main thread): the room is opened, the
	 * group, its members and its session are stored and each member is invited. The new session,
	 * or null when the chat server is not reachable.
	 */
	public ChatSessionBean createGroup(String roomName, List<ContactBean> members) {
		// The current time in milliseconds is the room id, and for an id of 12345 the JID would be
		// group12345@conference.<service>.
		long roomId = System.currentTimeMillis();
		String roomJid = "group" + roomId + "@" + mucService();
		// Joining a room that does not exist yet creates it on the server, with this user as its
		// owner.
		MultiUserChat muc = ensureJoined(roomJid);
		if (muc == null) {
			return null;
		}
		try {
			// Under the multi-user chat protocol a new room stays locked until its owner submits a
			// configuration; an empty submit form accepts the server defaults.
			muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		} catch (Exception e) {
			Debuglog.i("asmackException", "configure " + roomJid + " failed=" + e.getMessage());
			return null;
		}
		List<ChatGroupMemberBean> all = new ArrayList<ChatGroupMemberBean>();
		// The creator comes first and each chosen contact follows, so the invitation lists
		// everyone.
		all.add(member(roomId, SettingUtil.getInstance().getUserId(), SettingUtil.getInstance().getUserNickName()));
		for (ContactBean contact : members) {
			all.add(member(roomId, contact.getUserId(), contact.getNickName()));
		}
		storeGroup(roomJid, roomId, roomName, all);
		String invitation = invitationJson(roomJid, roomId, roomName, all);
		for (ContactBean contact : members) {
			// Each other member gets the invitation as a hidden one-to-one message, which their
			// side handles in dealInvitation.
			sendHidden(contact.getUserId(), invitation);
		}
		// Reads back the session that storeGroup saved.
		return MultiChatOperDb.getInstance().getSessionByRoomid(roomId);
	}

	/** Adds members to a group: they are invited, and the room told of them. */
	public void addMembers(final String roomJid, final long roomId, final String roomName, final List<ContactBean> contacts) {
		ChatLogic.sender.execute(new Runnable() {
			@Override
			public void run() {
				List<ChatGroupMemberBean> added = new ArrayList<ChatGroupMemberBean>();
				for (ContactBean contact : contacts) {
					added.add(member(roomId, contact.getUserId(), contact.getNickName()));
				}
				saveMembers(added);
				// Read after saving, so the invitation lists the old members together with the new
				// ones.
				List<ChatGroupMemberBean> all = getGroupMembers(roomId);
				String invitation = invitationJson(roomJid, roomId, roomName, all);
				for (ContactBean contact : contacts) {
					sendHidden(contact.getUserId(), invitation);
				}
				// Existing members receive the same JSON through dealSpecial; they already have
				// the session, so dealInvitation only merges the members.
				sendSpecial(roomJid, roomId, roomName, Const.MULTI_SPECIAL_MSG_ADD_NEW_GROUP_MEMBER, invitation);
				ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_CONTACT));
			}
		});
	}

	/** Renames a group here and for the other members. */
	public void renameGroup(final String roomJid, final long roomId, final String roomName) {
		// The local rename runs on the caller's thread before the notice is queued; the others
		// apply the new name through dealSpecial.
		applyRename(roomJid, roomId, roomName);
		ChatLogic.sender.execute(new Runnable() {
			@Override
			public void run() {
				sendSpecial(roomJid, roomId, roomName, Const.MULTI_SPECIAL_MSG_MODIFY_GROUP_NAME, roomName);
			}
		});
	}

	/** Leaves a group: the others are told, the room left and the group's local data deleted. */
	public void quitGroup(final String roomJid, final long roomId, final String roomName) {
		ChatLogic.sender.execute(new Runnable() {
			@Override
			public void run() {
				// Sent before leaving, since sendToRoom needs the room joined; the body is the own
				// user id, which receivers delete from the member rows.
				sendSpecial(roomJid, roomId, roomName, Const.MULTI_SPECIAL_MSG_REMOVE_GROUP_MEMBER,
						String.valueOf(SettingUtil.getInstance().getUserId()));
				synchronized (MultiChatLogic.this) {
					MultiUserChat muc = joinedRooms.remove(roomJid);
					if (muc != null) {
						try {
							muc.leave();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Runs on the caller's thread right away, possibly before the queued notice goes out; the
		// notice is built from the arguments and does not read local data.
		deleteGroupData(roomJid, roomId);
	}

	/** The stored members of a group. */
	public List<ChatGroupMemberBean> getGroupMembers(long roomId) {
		try {
			List<ChatGroupMemberBean> list = DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class).where("roomId", "=", roomId));
			if (list != null) {
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<ChatGroupMemberBean>();
	}

	/** An invitation received as a hidden one-to-one message: the group is stored and its room joined. */
	void dealInvitation(String json) {
		try {
			// A missing roomJid or roomId throws JSONException and nothing is stored. A missing
			// roomName or members list is tolerated, and a member without userId gets 0.
			JSONObject o = new JSONObject(json);
			String roomJid = o.getString("roomJid");
			long roomId = o.getLong("roomId");
			String roomName = o.optString("roomName");
			List<ChatGroupMemberBean> members = new ArrayList<ChatGroupMemberBean>();
			JSONArray arr = o.optJSONArray("members");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject m = arr.getJSONObject(i);
				members.add(member(roomId, m.optLong("userId"), m.optString("nickName")));
			}
			// A group that is not known yet is stored in full with contact, members and session;
			// for a known group only the members are merged.
			if (MultiChatOperDb.getInstance().getSessionByRoomid(roomId) == null) {
				storeGroup(roomJid, roomId, roomName, members);
			} else {
				saveMembers(members);
			}
			final String jid = roomJid;
			// The join runs on the sender executor, off the thread that received the message.
			ChatLogic.sender.execute(new Runnable() {
				@Override
				public void run() {
					ensureJoined(jid);
				}
			});
		} catch (JSONException e) {
			Debuglog.i("MultiChatLogic", "bad invitation: " + e);
		}
	}

	private void storeGroup(String roomJid, long roomId, String roomName, List<ChatGroupMemberBean> members) {
		ContactBean group = new ContactBean();
		// The group contact takes the room id as its userId and the current user as owner;
		// reSendMultiMsgs and deleteGroupData look it up that way.
		group.setUserId(roomId);
		group.setNickName(roomName);
		group.setOwnerId(SettingUtil.getInstance().getUserId());
		group.setType(ContactOperDb.TYPE_GROUP);
		ContactOperDb.getInstance().save(group);
		saveMembers(members);
		updateSession(roomJid, roomId, roomName, "", 0);
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_CONTACT));
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
	}

	private void saveMembers(List<ChatGroupMemberBean> members) {
		for (ChatGroupMemberBean m : members) {
			try {
				// Deleting before saving keeps one row per room and user, so a member listed twice
				// ends up with its last nickname.
				DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", m.getRoomId())
						.and("userId", "=", m.getUserId()));
				DbUtilDao.getDb().save(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void applyRename(String roomJid, long roomId, String roomName) {
		try {
			// Updates both the user's session for the room and the group contact, so the session
			// list and the contact list show the new name.
			DbUtilDao.getDb().execNonQuery("UPDATE \"" + Selector.tableName(ChatSessionBean.class)
					+ "\" SET roomName = ? WHERE roomID = ? AND toUserId = ?", roomName, roomId, SettingUtil.getInstance().getUserId());
			DbUtilDao.getDb().execNonQuery("UPDATE \"" + Selector.tableName(ContactBean.class)
					+ "\" SET nickName = ? WHERE userId = ? AND type = ?", roomName, roomId, ContactOperDb.TYPE_GROUP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Const.DB_CHAT_ACTION_GROUPNAME_CHANGE);
		intent.putExtra("roomJid", roomJid);
		intent.putExtra("roomName", roomName);
		ChatLogic.sendBroadcast(intent);
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
	}

	private void deleteGroupData(String roomJid, long roomId) {
		long me = SettingUtil.getInstance().getUserId();
		try {
			// Deletes the group contact, the user's session, every member row and the room's
			// messages, in that order; an error stops the remaining deletes.
			DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("userId", "=", roomId).and("ownerId", "=", me)
					.and("type", "=", ContactOperDb.TYPE_GROUP));
			DbUtilDao.getDb().delete(ChatSessionBean.class, WhereBuilder.b("roomID", "=", roomId).and("toUserId", "=", me));
			DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId));
			DbUtilDao.getDb().delete(MultiChatMsgBean.class, WhereBuilder.b("fromJid", "LIKE", roomJid + "%").and("toUserId", "=", me));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_CONTACT));
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
	}

	private void sendSpecial(String roomJid, long roomId, String roomName, String special, String body) {
		// The hidden type keeps the message out of storage on the receiving side, the special
		// property names the change and the body carries its data; the result of the send is not
		// checked.
		Message message = buildMessage(roomJid, roomId, body, Const.MSG_TYPE_NODISPLAY, roomName);
		message.setProperty("special", special);
		sendToRoom(roomJid, message);
	}

	private void sendHidden(long userId, String body) {
		// A one-to-one chat to userId@serviceName with only msgType and fromNickName set; it has
		// no room properties.
		Message message = new Message(userId + "@" + ChatLogic.serviceName(), Message.Type.chat);
		message.setBody(body);
		message.setProperty("msgType", Const.MSG_TYPE_NODISPLAY);
		message.setProperty("fromNickName", ChatLogic.nonNull(SettingUtil.getInstance().getUserNickName()));
		ChatLogic.sendPacket(message);
	}

	private static ChatGroupMemberBean member(long roomId, long userId, String nickName) {
		ChatGroupMemberBean m = new ChatGroupMemberBean();
		m.setRoomId(roomId);
		m.setUserId(userId);
		m.setNickName(nickName);
		return m;
	}

	private static String invitationJson(String roomJid, long roomId, String roomName, List<ChatGroupMemberBean> members) {
		JSONObject o = new JSONObject();
		// A JSONException is only logged, and whatever was built up to that point is returned.
		try {
			o.put("roomJid", roomJid);
			o.put("roomId", roomId);
			o.put("roomName", roomName);
			JSONArray arr = new JSONArray();
			for (ChatGroupMemberBean m : members) {
				JSONObject j = new JSONObject();
				j.put("userId", m.getUserId());
				j.put("nickName", ChatLogic.nonNull(m.getNickName()));
				arr.put(j);
			}
			o.put("members", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	// ------------------------------------------------------------------ receiving

	/**
	 * A room message: own echoes are skipped, hidden ones change the group, the others are stored
	 * with the room's session (isSave), announced (isBroadcast) and notified (with sound when isRing).
	 */
	public void dealGroupChat(Message message, boolean isSave, boolean isBroadcast, boolean isRing) {
		String from = message.getFrom();
		if (from == null) {
			return;
		}
		// Drops the nickname part, so "group12345@conference.<service>/678" becomes
		// "group12345@conference.<service>".
		String roomJid = from.contains("/") ? from.substring(0, from.indexOf('/')) : from;
		long senderId = senderOf(message);
		// The room also delivers the user's own messages back to the sender; they are skipped
		// because sending already stored them.
		if (senderId == SettingUtil.getInstance().getUserId()) {
			return;
		}
		String msgType = ChatLogic.stringProperty(message, "msgType", Const.MSG_TYPE_TEXT);
		String body = message.getBody() == null ? "" : message.getBody();
		ChatSessionBean stored = null;
		// The room id comes from the roomId property, else from the session found by room JID,
		// else 0.
		Object roomIdValue = message.getProperty("roomId");
		long roomId = 0;
		if (roomIdValue != null) {
			roomId = Long.parseLong(roomIdValue.toString());
		} else {
			stored = sessionByJid(roomJid);
			roomId = stored == null ? 0 : stored.getRoomID();
		}
		// The name from the message wins over the stored one; without either it is empty.
		String roomName = ChatLogic.stringProperty(message, "roomName", stored == null ? "" : stored.getRoomName());
		if (Const.MSG_TYPE_NODISPLAY.equals(msgType)) {
			dealSpecial(ChatLogic.stringProperty(message, "special", ""), roomJid, roomId, body);
			return;
		}
		// For a recall the body is the id of the message to delete.
		if (Const.MSG_TYPE_RECALL.equals(msgType)) {
			try {
				DbUtilDao.getDb().delete(MultiChatMsgBean.class, WhereBuilder.b("messageId", "=", body));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_MULTI_MSG));
			return;
		}
		if (Const.REAL_TIME_LOCATION_CONFIRM.equals(msgType)) {
			// Only a confirmation for the room whose share is currently running adds the sender to
			// that share.
			if (SynoriaApplication.realTimeLocId == roomId) {
				ChatLogic.joinRealTimeShare(senderId, body);
			}
			return;
		}
		// An end message also removes the sender from the share, and it then falls through and is
		// stored like an ordinary message.
		if (Const.REAL_TIME_LOCATION_END.equals(msgType)) {
			ChatLogic.leaveRealTimeShare(senderId);
		}
		// Stops when storing was not asked for or when a message with this packet id is already
		// stored, so a repeated delivery is saved only once.
		if (!isSave || ChatLogic.isStored(MultiChatMsgBean.class, message.getPacketID())) {
			return;
		}
		// The stored fromJid is the full room/nick JID, which the LIKE room queries still match.
		MultiChatOperDb.getInstance().insertMultiChatMsg(received(inRoom(new MultiChatMsgBean(), from, roomId, roomName, senderId),
				message, msgType, body));
		// Counted after the insert, so with two unread messages already stored the session shows
		// 3.
		updateSession(roomJid, roomId, roomName, senderLine(message, msgType, body), (int) unreadCount(MultiChatMsgBean.class, roomJid));
		if (isBroadcast) {
			// The session is read back so the notice shows what was just saved.
			announceReceived(Const.ACTION_SHOW_GROUP_CHAT_NOTIFICATION, MultiChatOperDb.getInstance().getSessionByRoomid(roomId), isRing);
		}
	}

	/** The sender of a room message: its "fromUserId", else the user id in its JID. */
	static long senderOf(Message message) {
		Object fromUserId = message.getProperty("fromUserId");
		// A fromUserId property that is not a number makes Long.parseLong throw
		// NumberFormatException.
		return fromUserId != null ? Long.parseLong(fromUserId.toString()) : ChatLogic.userIdOf(message.getFrom());
	}

	/** A received room message as its session shows it: "nick: " and the message. */
	static String senderLine(Message message, String msgType, String body) {
		String nick = ChatLogic.stringProperty(message, "fromNickName", "");
		// With a nickname the line reads "<nick>: <content>"; without one it is the content alone.
		return (TextUtils.isEmpty(nick) ? "" : nick + ": ") + ChatLogic.getShowContent(msgType, body);
	}

	private void dealSpecial(String special, String roomJid, long roomId, String body) {
		// A special value that matches none of the four cases is ignored.
		if (Const.MULTI_SPECIAL_MSG_MODIFY_GROUP_NAME.equals(special)) {
			applyRename(roomJid, roomId, body);
		} else if (Const.MULTI_SPECIAL_MSG_ADD_NEW_GROUP_MEMBER.equals(special)) {
			dealInvitation(body);
		} else if (Const.MULTI_SPECIAL_MSG_REMOVE_GROUP_MEMBER.equals(special)) {
			try {
				DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId)
						.and("userId", "=", Long.parseLong(body)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Const.MULTI_SPECIAL_MSG_REMOVED_GRPUP.equals(special)) {
			deleteGroupData(roomJid, roomId);
		}
	}

	private ChatSessionBean sessionByJid(String roomJid) {
		try {
			return DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class).where("roomJid", "=", roomJid)
					.and("toUserId", "=", SettingUtil.getInstance().getUserId()));
		} catch (Exception e) {
			return null;
		}
	}

	/** The status-bar notice of a group session; a tap opens the group. */
	public void showNotice(ChatSessionBean bean, boolean isRing) {
		if (bean == null) {
			return;
		}
		// The default group name string is shown when the room name is empty or contains
		// Const.defaultGroupName.
		String title = TextUtils.isEmpty(bean.getRoomName()) || bean.getRoomName().contains(Const.defaultGroupName)
				? SynoriaApplication.getInstance().getString(com.synoria.trip.R.string.sDefaultGroupName) : bean.getRoomName();
		// The room id cast to int serves as the notification id, so only its low 32 bits are used.
		ChatLogic.notify((int) bean.getRoomID(), title, bean.getContent(), bean, isRing);
	}
}
