package com.synoria.chat.logic;

import android.content.Intent;

import com.synoria.chat.tablebean.ChatMsgRecord;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.DbUtilDao;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;

import org.jivesoftware.smack.packet.Message;

import java.util.List;

/**
 * The messages of one kind of chat (their bean class is the table): a new own message is stored,
 * announced and sent; sending uploads its media first, then stores and announces the send state;
 * unsent ones go again after a reconnect, or fail after an hour. The kinds build their own packets
 * and sessions.
 */
public abstract class BaseChatLogic<T extends ChatMsgRecord> {
	private final Class<T> table;
	/** Announces a change of the stored messages. */
	private final String msgAction;
	/** Announces the send state of one message ("msgbean"). */
	private final String stateAction;

	BaseChatLogic(Class<T> table, String msgAction, String stateAction) {
		this.table = table;
		this.msgAction = msgAction;
		this.stateAction = stateAction;
	}

	/** The packet of a stored message, its content being the body. */
	abstract Message packetOf(T bean);

	/** Stores a new own message with its session; false when this message is not stored. */
	abstract boolean store(T bean);

	/** Rewrites the stored message. */
	abstract void update(T bean);

	/** When the message was written. */
	abstract long timeOf(T bean);

	/** Sends the packet; false when it could not go out. */
	boolean deliver(T bean, Message message) {
		return ChatLogic.sendPacket(message);
	}

	/** Fills a new own message: unsent, read. */
	T own(T bean, String body, String msgType) {
		bean.setToUserId(SettingUtil.getInstance().getUserId());
		bean.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		bean.setIsComing(Const.MESSAGE_TYPE_SEND);
		bean.setContent(body);
		bean.setIsReaded(Const.MESSAGE_READ);
		bean.setType(msgType);
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		return bean;
	}

	/** Fills a received message: unread; a voice is downloaded into the chat cache. */
	T received(T bean, Message message, String msgType, String body) {
		bean.setToUserId(SettingUtil.getInstance().getUserId());
		bean.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		bean.setContent(body);
		bean.setType(msgType);
		bean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
		bean.setIsReaded(Const.MESSAGE_UNREAD);
		bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
		bean.setMessageId(message.getPacketID());
		if (Const.MSG_TYPE_VOICE.equals(msgType)) {
			bean.setMediaNativePath(ChatLogic.downloadMedia(ChatLogic.mediaUrl(msgType, body), "." + Const.VOC));
			bean.setVoiceReaded(0);
		}
		return bean;
	}

	/** Tells the screens of a received message and shows its notice (or hands it to the chat screen in front). */
	void announceReceived(String noticeAction, ChatSessionBean session, boolean isRing) {
		ChatLogic.sendBroadcast(new Intent(msgAction));
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
		ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_UNREAD_MSG));
		ChatLogic.notifyOrForward(noticeAction, session, isRing);
	}

	/** A voice file; it is uploaded before the message goes out. */
	void sendVoice(T bean, String path) {
		bean.setMediaNativePath(path);
		bean.setVoiceReaded(1);
		sendNew(bean);
	}

	/** A picture, sent as picked or reduced to 1024 px; it is uploaded before the message goes out. */
	void sendImage(T bean, ImageItem item) {
		bean.setMediaNativePath(ChatLogic.preparePicture(item));
		bean.setMediaThumbNativePath(item.getSourcePath());
		sendNew(bean);
	}

	void sendNew(T bean) {
		bean.setMessageId(packetOf(bean).getPacketID());
		if (store(bean)) {
			Intent intent = new Intent(msgAction);
			intent.putExtra("isSetSelected", true);
			ChatLogic.sendBroadcast(intent);
			ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_SESSION));
		}
		ChatLogic.startUpload(bean.getMessageId());
		send(bean);
	}

	/** Uploads the media if needed, sends, and stores and announces the send state. */
	void send(final T bean) {
		ChatLogic.sender.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				String content = ChatLogic.uploadIfNeeded(bean.getType(), bean.getContent(), bean.getMediaNativePath());
				if (content != null) {
					bean.setContent(content);
					Message message = packetOf(bean);
					if (bean.getMessageId() != null) {
						message.setPacketID(bean.getMessageId());
					}
					ok = deliver(bean, message);
				}
				bean.setSendStatus(ok ? Const.MSG_SEND_STATUS_SUCCESS : Const.MSG_SEND_STATUS_FAILED);
				update(bean);
				ChatLogic.endUpload(bean.getMessageId());
				Intent intent = new Intent(stateAction);
				intent.putExtra("msgbean", bean);
				ChatLogic.sendBroadcast(intent);
			}
		});
	}

	/** Sends again the own messages of the last hour that did not go out; older ones fail. */
	void resendUnsent() {
		List<T> list = null;
		try {
			list = DbUtilDao.getDb().findAll(Selector.from(table)
					.where("toUserId", "=", SettingUtil.getInstance().getUserId())
					.and("isComing", "=", Const.MESSAGE_TYPE_SEND).and("sendStatus", "!=", Const.MSG_SEND_STATUS_SUCCESS));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list == null) {
			return;
		}
		for (T bean : list) {
			if (DateUtils.getCurrTime() - timeOf(bean) > Const.MESSAGE_SEND_FAILED_TIME) {
				bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				update(bean);
			} else if (ChatLogic.startUpload(bean.getMessageId())) {
				send(bean);
			}
		}
	}

	/**
	 * Uploads and sends an own video or file message that was stored without a download address
	 * (the chat screens store those at once); does nothing for one already on its way.
	 */
	public void sendPendingMedia(T bean) {
		if (!ChatLogic.isPendingMedia(bean.getIsComing(), bean.getType(), bean.getContent())
				|| bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED || !ChatLogic.startUpload(bean.getMessageId())) {
			return;
		}
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		send(bean);
	}

	/** Sends a failed own message again. */
	public void resend(T bean) {
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		update(bean);
		ChatLogic.startUpload(bean.getMessageId());
		send(bean);
	}
}
