package com.synoria.chat.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.Const;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.map.bean.ImageItem;
import com.synoria.trip.R;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One-to-one chat: builds, stores and sends messages (media are uploaded to the file store first),
 * stores the received ones with their session, shows their notification and runs the real-time
 * location share. Every database change is announced with the db.chat.action.* broadcasts; the
 * send state of an own message with "single_msg_state".
 * A message's fromUserId is always the peer and toUserId the signed-in user; isComing 0 marks a
 * received message, 1 a sent one.
 */
public class ChatLogic extends BaseChatLogic<ChatMsgBean> {
	private static ChatLogic instance;
	/** Uploads and sends run here one after another, so messages leave in the order they were written. */
	static final ExecutorService sender = Executors.newSingleThreadExecutor();
	private static final String CHANNEL_ID = "synoria_chat";
	private static final String CHANNEL_ID_SILENT = "synoria_chat_silent";
	private static final long LOCATION_INTERVAL = 10 * 1000;
	/** Last positions received in a real-time location share, by user id. */
	public static final Map<Long, MPoint> realTimePoints = new HashMap<Long, MPoint>();
	/** Own messages on their way, by message id: one picked up again meanwhile is not sent twice. */
	private static final Set<String> uploading = new HashSet<String>();

	public static synchronized ChatLogic getInstance() {
		if (instance == null) {
			instance = new ChatLogic();
		}
		return instance;
	}

	private ChatLogic() {
		super(ChatMsgBean.class, Const.DB_CHAT_ACTION_MSG, "single_msg_state");
	}

	// ------------------------------------------------------------------ stored messages

	/** The conversation with toUserId, oldest first; its received messages count as read from now on. */
	public List<ChatMsgBean> getChatMsgList(long toUserId, long mineId) {
		List<ChatMsgBean> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("fromUserId", "=", toUserId)
					.and("toUserId", "=", mineId).orderBy("time", false));
			long unread = DbUtilDao.getDb().count(Selector.from(ChatMsgBean.class).where("fromUserId", "=", toUserId)
					.and("toUserId", "=", mineId).and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT)
					.and("isReaded", "=", Const.MESSAGE_UNREAD));
			if (unread > 0) {
				DbUtilDao.getDb().execNonQuery("UPDATE \"" + Selector.tableName(ChatMsgBean.class)
						+ "\" SET isReaded = ? WHERE fromUserId = ? AND toUserId = ? AND isComing = ?",
						Const.MESSAGE_READ, toUserId, mineId, Const.MESSAGE_TYPE_ACCEPT);
				DbUtilDao.getDb().execNonQuery("UPDATE \"" + Selector.tableName(ChatSessionBean.class)
						+ "\" SET notReadCount = 0 WHERE fromUserId = ? AND toUserId = ? AND chatType = ?",
						toUserId, mineId, Const.SESSION_TYPE_SINGLE_CHAT);
				sendBroadcast(new Intent(Const.DB_CHAT_ACTION_UNREAD_MSG));
				sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<ChatMsgBean>() : new ArrayList<ChatMsgBean>(list);
	}

	/** A new own message to toUserId: unsent, read, stamped now. */
	public ChatMsgBean getChatInfoTo(long toUserId, String toUserNickname, String body, String msgType) {
		ChatMsgBean bean = new ChatMsgBean();
		bean.setFromUserId(toUserId);
		bean.setFromUserNickName(toUserNickname);
		bean.setTime(DateUtils.getCurrTime());
		return own(bean, body, msgType);
	}

	// ------------------------------------------------------------------ sending

	public void sendMsgText(long toUserId, String toUserNickname, String text) {
		sendNew(getChatInfoTo(toUserId, toUserNickname, text, Const.MSG_TYPE_TEXT));
	}

	public void sendSharePoiMsg(long toUserId, String toUserNickname, String json) {
		sendNew(getChatInfoTo(toUserId, toUserNickname, json, Const.MSG_TYPE_SHARE));
	}

	public void sendShareAppMsg(Context context, long toUserId, String toUserNickname) {
		sendNew(getChatInfoTo(toUserId, toUserNickname, getShareAppJson(context), Const.MSG_TYPE_SHARE_APP));
	}

	/** A voice file (format "amr") of duration seconds; it is uploaded before the message goes out. */
	public void sendMsgVoice(long toUserId, String toUserNickname, String format, String path, long duration) {
		sendVoice(getChatInfoTo(toUserId, toUserNickname, voiceJson("", duration, format), Const.MSG_TYPE_VOICE), path);
	}

	/** A picture, sent as picked or reduced to 1024 px; it is uploaded before the message goes out. */
	public void sendMsgImg(long toUserId, String toUserNickname, ImageItem item) {
		sendImage(getChatInfoTo(toUserId, toUserNickname, imageJson("", item.getWidth(), item.getHeight()), Const.MSG_TYPE_IMG), item);
	}

	/**
	 * A real-time location state ("real_time_location_start" / "_end") to toUserId, stored as a
	 * message of that type; position, when given, is the sender's position as JSON. A start also
	 * starts sending the own position, after the start itself has gone out.
	 */
	public void sendRealTimeLocation(String state, long toUserId, String toUserNickname, String position) {
		sendNew(getChatInfoTo(toUserId, toUserNickname, position == null ? "" : position, state));
		startPositionTimer(state);
	}

	/** The own position starts going out with a share the user starts (the timer the share's end cancels). */
	static void startPositionTimer(String state) {
		if (Const.REAL_TIME_LOCATION_START.equals(state) && SynoriaApplication.timer == null) {
			SynoriaApplication.timer = getInstance().startPositionUpdates(SynoriaApplication.userIds);
		}
	}

	/** Joins the share toUserId started; the answer carries the own position and is not stored. */
	public void confirmRealTimeLocation(String state, long toUserId, String toUserNickname, String position) {
		final Message message = buildMessage(toUserId, position, Const.REAL_TIME_LOCATION_CONFIRM);
		message.setProperty("state", state);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				sendPacket(message);
			}
		});
	}

	/**
	 * Every 10 s sends the own position to the share in progress (SynoriaApplication.realTimeLocType
	 * "singlechat", "multichat" or the call centre) and tells the screens to redraw the sharing
	 * users; the caller keeps the timer in SynoriaApplication.timer.
	 */
	public Timer startPositionUpdates(final List<Long> userIds) {
		Timer timer = new Timer("real-time-location");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (SynoriaApplication.realTimeLocId == 0 || SynoriaApplication.zorroHandler == null) {
					return;
				}
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						MPoint p = CTopWnd.GetCarPosition();
						if (p == null) {
							return;
						}
						String json = positionJson(p);
						long id = SynoriaApplication.realTimeLocId;
						if ("singlechat".equals(SynoriaApplication.realTimeLocType)) {
							confirmRealTimeLocation(Const.REAL_TIME_LOCATION_CONFIRM, id, SynoriaApplication.realTimeNickName, json);
						} else if ("multichat".equals(SynoriaApplication.realTimeLocType)) {
							MultiChatLogic.getInstance().confirmRealTimeLocation(SynoriaApplication.roomJid, id,
									Const.REAL_TIME_LOCATION_CONFIRM, SynoriaApplication.roomName, json);
						} else if (SynoriaApplication.roomJid != null) {
							CallCenterLogic.getInstance().confirmRealTimeLocation(SynoriaApplication.roomJid, id,
									Const.REAL_TIME_LOCATION_CONFIRM, SynoriaApplication.roomName, json);
						}
						if (userIds != null && !userIds.isEmpty()) {
							sendBroadcast(new Intent("real_time_loc_userid"));
						}
					}
				});
			}
		}, 0, LOCATION_INTERVAL);
		return timer;
	}

	/** Sends again, after a reconnect, the own messages of the last hour that did not go out; older ones fail. */
	public void reSendMsgs() {
		resendUnsent();
	}

	/**
	 * Whether an own message is a video or file stored without its download address yet (the chat
	 * screens store those at once, and their upload starts when the screen shows them).
	 */
	public static boolean isPendingMedia(int isComing, String msgType, String content) {
		return isComing == Const.MESSAGE_TYPE_SEND && (Const.MSG_TYPE_VIDEO.equals(msgType) || Const.MSG_TYPE_FILE.equals(msgType))
				&& TextUtils.isEmpty(mediaUrl(msgType, content));
	}

	/** Marks the message as on its way; false when it already is (or has no id). */
	static boolean startUpload(String messageId) {
		synchronized (uploading) {
			return messageId != null && uploading.add(messageId);
		}
	}

	static void endUpload(String messageId) {
		synchronized (uploading) {
			uploading.remove(messageId);
		}
	}

	/** Takes back an own message: the peer is told to drop it and it is deleted here. */
	public boolean recall(final ChatMsgBean bean) {
		final Message message = buildMessage(bean.getFromUserId(), bean.getMessageId(), Const.MSG_TYPE_RECALL);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				sendPacket(message);
			}
		});
		try {
			DbUtilDao.getDb().delete(ChatMsgBean.class, WhereBuilder.b("messageId", "=", bean.getMessageId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	Message packetOf(ChatMsgBean bean) {
		return buildMessage(bean.getFromUserId(), bean.getContent(), bean.getType());
	}

	/** An answer to a location share is sent only. */
	@Override
	boolean store(ChatMsgBean bean) {
		if (Const.REAL_TIME_LOCATION_CONFIRM.equals(bean.getType())) {
			return false;
		}
		ChatOperDb.getInstance().insertChatMsg(bean);
		updateSession(bean, 0);
		return true;
	}

	@Override
	void update(ChatMsgBean bean) {
		ChatOperDb.getInstance().updateChatMsg2(bean);
	}

	@Override
	long timeOf(ChatMsgBean bean) {
		return bean.getTime();
	}

	/** The chat message to toUserId with the sender's name and avatar as properties. */
	private Message buildMessage(long toUserId, String body, String msgType) {
		Message message = new Message(toUserId + "@" + serviceName(), Message.Type.chat);
		if (!TextUtils.isEmpty(body)) {
			message.setBody(body);
		}
		message.setProperty("msgType", msgType);
		message.setProperty("fromNickName", nonNull(SettingUtil.getInstance().getUserNickName()));
		message.setProperty("fromImgUrl", nonNull(SettingUtil.getInstance().getUserAvatarUrl()));
		return message;
	}

	private void updateSession(ChatMsgBean bean, int notReadCount) {
		ChatSessionBean session = new ChatSessionBean();
		session.setFromUserId(bean.getFromUserId());
		session.setFromUserNickName(bean.getFromUserNickName());
		session.setToUserId(SettingUtil.getInstance().getUserId());
		session.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		session.setNotReadCount(notReadCount);
		session.setContent(getShowContent(bean.getType(), bean.getContent()));
		session.setTime(bean.getTime());
		session.setType(Const.MSG_TYPE_TEXT);
		session.setChatType(Const.SESSION_TYPE_SINGLE_CHAT);
		session.setIsdispose("1");
		ChatOperDb.getInstance().insertOrUpdateSession(session);
	}

	// ------------------------------------------------------------------ receiving

	/**
	 * A received chat message: stored with the sender's session (isSave), announced (isBroadcast)
	 * and shown as a notification, with sound and vibration when isRing.
	 */
	public void dealSingleChatMsg(Message message, boolean isSave, boolean isBroadcast, boolean isRing) {
		long fromUserId = userIdOf(message.getFrom());
		if (fromUserId <= 0 || fromUserId == SettingUtil.getInstance().getUserId()) {
			return;
		}
		String msgType = stringProperty(message, "msgType", Const.MSG_TYPE_TEXT);
		String nick = stringProperty(message, "fromNickName", "");
		String body = message.getBody() == null ? "" : message.getBody();
		if (Const.REAL_TIME_LOCATION_CONFIRM.equals(msgType)) {
			joinRealTimeShare(fromUserId, body);
			return;
		}
		if (Const.MSG_TYPE_NODISPLAY.equals(msgType)) {
			MultiChatLogic.getInstance().dealInvitation(body);
			return;
		}
		if (Const.MSG_TYPE_DELETE_CONTACT.equals(msgType)) {
			try {
				DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("userId", "=", fromUserId)
						.and("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type", "!=", ContactOperDb.TYPE_GROUP));
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendBroadcast(new Intent(Const.DB_CHAT_ACTION_CONTACT));
			return;
		}
		if (Const.MSG_TYPE_RECALL.equals(msgType)) {
			try {
				DbUtilDao.getDb().delete(ChatMsgBean.class, WhereBuilder.b("messageId", "=", body));
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendBroadcast(new Intent(Const.DB_CHAT_ACTION_MSG));
			return;
		}
		if (Const.REAL_TIME_LOCATION_END.equals(msgType)) {
			leaveRealTimeShare(fromUserId);
		}
		if (!isSave || isStored(ChatMsgBean.class, message.getPacketID())) {
			return;
		}
		ChatMsgBean bean = new ChatMsgBean();
		bean.setFromUserId(fromUserId);
		bean.setFromUserNickName(nick);
		bean.setTime(DateUtils.getCurrTime());
		received(bean, message, msgType, body);
		ChatOperDb.getInstance().insertChatMsg(bean);
		ChatSessionBean session = new ChatSessionBean();
		session.setFromUserId(fromUserId);
		session.setFromUserNickName(nick);
		session.setFromUserAvatarUrl(stringProperty(message, "fromImgUrl", ""));
		session.setToUserId(SettingUtil.getInstance().getUserId());
		session.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		session.setNotReadCount((int) unreadCount(fromUserId));
		session.setContent(getShowContent(msgType, body));
		session.setTime(bean.getTime());
		session.setType(Const.MSG_TYPE_TEXT);
		session.setChatType(Const.SESSION_TYPE_SINGLE_CHAT);
		session.setIsdispose("1");
		ChatOperDb.getInstance().insertOrUpdateSession(session);
		if (isBroadcast) {
			announceReceived(Const.ACTION_SHOW_SINGLE_CHAT_NOTIFICATION, session, isRing);
		}
	}

	/** The status-bar notice of a single chat session; a tap opens the conversation. */
	public void showNotice(ChatSessionBean bean, boolean isRing) {
		String title = TextUtils.isEmpty(bean.getFromUserNickName()) ? String.valueOf(bean.getFromUserId()) : bean.getFromUserNickName();
		notify((int) bean.getFromUserId(), title, bean.getContent(), bean, isRing);
	}

	private long unreadCount(long fromUserId) {
		try {
			return DbUtilDao.getDb().count(Selector.from(ChatMsgBean.class).where("fromUserId", "=", fromUserId)
					.and("toUserId", "=", SettingUtil.getInstance().getUserId())
					.and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT).and("isReaded", "=", Const.MESSAGE_UNREAD));
		} catch (Exception e) {
			return 0;
		}
	}

	/** A user answered or updated a share: counted as sharing, with the position the message carries. */
	static void joinRealTimeShare(long userId, String positionJson) {
		if (!SynoriaApplication.userIds.contains(userId)) {
			SynoriaApplication.userIds.add(userId);
		}
		try {
			JSONObject o = new JSONObject(positionJson);
			MPoint p = new MPoint();
			p.x = (float) o.getDouble("x");
			p.y = (float) o.getDouble("y");
			synchronized (realTimePoints) {
				realTimePoints.put(userId, p);
			}
		} catch (JSONException e) {
			// an answer without a position yet
		}
		sendBroadcast(new Intent("real_time_loc_userid"));
	}

	static void leaveRealTimeShare(long userId) {
		SynoriaApplication.userIds.remove(Long.valueOf(userId));
		synchronized (realTimePoints) {
			realTimePoints.remove(userId);
		}
		sendBroadcast(new Intent("real_time_loc_userid"));
	}

	/** Opens the chat screen on one conversation. */
	public static void openChat(Context context, ChatSessionBean session, boolean isFromNavi) {
		ArrayList<ChatSessionBean> sessions = new ArrayList<ChatSessionBean>();
		sessions.add(session);
		Intent intent = new Intent(context, TabChatActivity.class);
		intent.putExtra("sessionList", sessions);
		intent.putExtra("position", 0);
		intent.putExtra("isFromNavi", isFromNavi);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The stored conversation with userId, or a new one. */
	public ChatSessionBean getSingleSession(long userId, String nickName) {
		try {
			ChatSessionBean bean = DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class).where("fromUserId", "=", userId)
					.and("toUserId", "=", SettingUtil.getInstance().getUserId()).and("chatType", "=", Const.SESSION_TYPE_SINGLE_CHAT)
					.and(WhereBuilder.b("type", "!=", Const.MSG_TYPE_ADD_FRIEND).or("type", "=", null)));
			if (bean != null) {
				return bean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChatSessionBean bean = new ChatSessionBean();
		bean.setFromUserId(userId);
		bean.setFromUserNickName(nickName);
		bean.setToUserId(SettingUtil.getInstance().getUserId());
		bean.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		bean.setChatType(Const.SESSION_TYPE_SINGLE_CHAT);
		bean.setType(Const.MSG_TYPE_TEXT);
		bean.setContent("");
		bean.setTime(DateUtils.getCurrTime());
		return bean;
	}

	// ------------------------------------------------------------------ shared helpers

	static String serviceName() {
		if (SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.getServiceName() != null) {
			return SynoriaApplication.xmppConnection.getServiceName();
		}
		return com.synoria.utils.VersionDef.XMPP_SERVICE_NAME;
	}

	/** Sends over the logged-in connection; false when there is none or it failed. */
	static boolean sendPacket(Message message) {
		try {
			if (XmppTools.isConnected() && SynoriaApplication.xmppConnection.isAuthenticated()) {
				SynoriaApplication.xmppConnection.sendPacket(message);
				return true;
			}
		} catch (Exception e) {
			Debuglog.i("asmackException", "send failed=" + e.getMessage());
		}
		return false;
	}

	/** The user id in the local part (or, for a room occupant, the nick) of a JID; 0 when none. */
	static long userIdOf(String jid) {
		if (jid == null) {
			return 0;
		}
		String part = jid.contains("/") ? jid.substring(jid.indexOf('/') + 1) : jid;
		if (part.contains("@")) {
			part = part.substring(0, part.indexOf('@'));
		}
		try {
			return Long.parseLong(part);
		} catch (NumberFormatException e) {
			try {
				return Long.parseLong(jid.split("@")[0]);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	static String stringProperty(Message message, String name, String def) {
		Object value = message.getProperty(name);
		return value == null ? def : value.toString();
	}

	static String nonNull(String s) {
		return s == null ? "" : s;
	}

	static boolean isStored(Class<?> table, String messageId) {
		if (messageId == null) {
			return false;
		}
		try {
			return DbUtilDao.getDb().count(Selector.from(table).where("messageId", "=", messageId)) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** Broadcast to this app's own receivers. */
	public static void sendBroadcast(Intent intent) {
		Context context = SynoriaApplication.getInstance();
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * While a chat screen is in front it decides (it skips the chat on screen); otherwise the
	 * notice is shown at once.
	 */
	static void notifyOrForward(String action, ChatSessionBean session, boolean isRing) {
		Context context = SynoriaApplication.getInstance();
		if (Tools.isInStackTop(context, TabChatActivity.class.getName())) {
			Intent intent = new Intent(action);
			intent.putExtra("ChatSessionBean", session);
			sendBroadcast(intent);
		} else if (Const.ACTION_SHOW_SINGLE_CHAT_NOTIFICATION.equals(action)) {
			getInstance().showNotice(session, isRing);
		} else if (Const.ACTION_SHOW_GROUP_CHAT_NOTIFICATION.equals(action)) {
			MultiChatLogic.getInstance().showNotice(session, isRing);
		} else {
			CallCenterLogic.getInstance().showNotice(session, isRing);
		}
	}

	/** Posts a chat notice under id whose tap opens the session in the chat screen. */
	static void notify(int id, String title, String text, ChatSessionBean session, boolean isRing) {
		Context context = SynoriaApplication.getInstance();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		String channelId = isRing ? CHANNEL_ID : CHANNEL_ID_SILENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.sChat),
					isRing ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
			channel.enableVibration(isRing);
			nm.createNotificationChannel(channel);
		}
		ArrayList<ChatSessionBean> sessions = new ArrayList<ChatSessionBean>();
		sessions.add(session);
		Intent open = new Intent(context, TabChatActivity.class);
		open.putExtra("sessionList", sessions);
		open.putExtra("position", 0);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(context, id, open, flags);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(text)
				.setAutoCancel(true).setContentIntent(pi);
		if (isRing) {
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}
		nm.notify(id, builder.build());
	}

	/** The text a session row shows for a message of this type. */
	public static String getShowContent(String msgType, String body) {
		Context c = SynoriaApplication.getInstance();
		if (msgType == null || Const.MSG_TYPE_TEXT.equals(msgType)) {
			return body;
		}
		if (Const.MSG_TYPE_VOICE.equals(msgType)) {
			return c.getString(R.string.sChatVoiceMsg);
		}
		if (Const.MSG_TYPE_IMG.equals(msgType)) {
			return c.getString(R.string.sChatPictureMsg);
		}
		if (Const.MSG_TYPE_VIDEO.equals(msgType)) {
			return c.getString(R.string.sChatVideo);
		}
		if (Const.MSG_TYPE_FILE.equals(msgType)) {
			return c.getString(R.string.Files);
		}
		if (Const.MSG_TYPE_SHARE_APP.equals(msgType)) {
			return "[" + c.getString(R.string.sApp) + "]";
		}
		if (Const.MSG_TYPE_SHARE.equals(msgType) || Const.MSG_TYPE_POI.equals(msgType) || Const.MSG_TYPE_LOCATION.equals(msgType)) {
			try {
				JSONObject o = new JSONObject(body);
				String name = o.optBoolean("isBoobuz") ? o.optString("nickName") : o.optString("name");
				return "[" + c.getString(o.optBoolean("isBoobuz") ? R.string.sContact : R.string.sPlace) + "] " + name;
			} catch (JSONException e) {
				return "[" + c.getString(R.string.sPlace) + "]";
			}
		}
		if (msgType.startsWith("real_time_location")) {
			return "[" + c.getString(R.string.sShareLocation) + "]";
		}
		return body;
	}

	/** The download address in a media message's content, "" when it has none yet. */
	public static String mediaUrl(String msgType, String content) {
		String key = Const.MSG_TYPE_VOICE.equals(msgType) ? "voiceUrl" : Const.MSG_TYPE_IMG.equals(msgType) ? "imgUrl"
				: Const.MSG_TYPE_VIDEO.equals(msgType) ? "videoUrl" : Const.MSG_TYPE_FILE.equals(msgType) ? "fileUrl" : null;
		if (key == null || TextUtils.isEmpty(content)) {
			return "";
		}
		try {
			return new JSONObject(content).optString(key, "");
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * The content to send: for a voice, picture, video or file without an address yet, the local
	 * file is uploaded and its address added; null when that upload failed.
	 */
	static String uploadIfNeeded(String msgType, String content, String nativePath) {
		String key = Const.MSG_TYPE_VOICE.equals(msgType) ? "voiceUrl" : Const.MSG_TYPE_IMG.equals(msgType) ? "imgUrl"
				: Const.MSG_TYPE_VIDEO.equals(msgType) ? "videoUrl" : Const.MSG_TYPE_FILE.equals(msgType) ? "fileUrl" : null;
		if (key == null || !TextUtils.isEmpty(mediaUrl(msgType, content))) {
			return content;
		}
		if (nativePath == null || !new File(nativePath).exists()) {
			return null;
		}
		String url = AmazonS3Util.uploadFile(new File(nativePath), "chat");
		if (url == null) {
			return null;
		}
		try {
			JSONObject o = TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
			o.put(key, url);
			return o.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** Downloads a received file into the chat cache; its path, or null. */
	static String downloadMedia(String url, String extension) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			File dir = new File(Tools.getChatCachePath(Tools.getPhotoPath(SynoriaApplication.getInstance())));
			dir.mkdirs();
			File file = new File(dir, "chat_" + System.currentTimeMillis() + extension);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			FileUtils.copy(conn.getInputStream(), file);
			return file.getAbsolutePath();
		} catch (Exception e) {
			Debuglog.i("ChatLogic", "download failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String voiceJson(String url, long duration, String format) {
		JSONObject o = new JSONObject();
		try {
			o.put("voiceUrl", url);
			o.put("voiceDuration", duration);
			o.put("format", format);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	static String imageJson(String url, int width, int height) {
		JSONObject o = new JSONObject();
		try {
			o.put("imgUrl", url);
			o.put("width", width);
			o.put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	static String positionJson(MPoint p) {
		JSONObject o = new JSONObject();
		try {
			o.put("userId", SettingUtil.getInstance().getUserId());
			o.put("x", p.x);
			o.put("y", p.y);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	static String getShareAppJson(Context context) {
		JSONObject o = new JSONObject();
		try {
			o.put("appName", context.getString(R.string.app_name));
			o.put("packageName", context.getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	/** The picture file to upload: the original when asked for, otherwise a copy of at most 1024 px. */
	static String preparePicture(ImageItem item) {
		String src = item.getSourcePath();
		if (item.isbSendFullPhoto() || src == null) {
			return src;
		}
		File out = new File(Tools.getCachePicPath(SynoriaApplication.getInstance()), "chat_" + System.currentTimeMillis() + ".jpeg");
		out.getParentFile().mkdirs();
		BitmapUtils.generateMiddleBmp(src, out.getAbsolutePath(), 1024, 70);
		return out.exists() ? out.getAbsolutePath() : src;
	}
}
