package com.synoria.chat.utils;

import android.content.Intent;

import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * Roster pushes (iq set): an entry removed from the roster, or left without any subscription, is no longer a
 * contact, so its stored contact row goes too.
 */
public class ContactRemoveListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		// Only the server's roster pushes change a contact; the roster fetched at login (a result)
		// lists the entries as they are.
		if (!(packet instanceof RosterPacket) || ((RosterPacket) packet).getType() != IQ.Type.SET) {
			return;
		}
		boolean changed = false;
		for (RosterPacket.Item item : ((RosterPacket) packet).getRosterItems()) {
			RosterPacket.ItemType type = item.getItemType();
			if (type != RosterPacket.ItemType.remove && type != RosterPacket.ItemType.none) {
				continue;
			}
			long userId;
			try {
				userId = Long.parseLong(item.getUser().split("@")[0]);
			} catch (NumberFormatException e) {
				continue;
			}
			try {
				DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("userId", "=", userId)
						.and("ownerId", "=", SettingUtil.getInstance().getUserId())
						.and("type", "!=", ContactOperDb.TYPE_GROUP));
			} catch (Exception e) {
				e.printStackTrace();
			}
			SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
			event.setHaveFriendAdd(false);
			event.setDeleteUserId(userId);
			EventBus.getDefault().post(event);
			changed = true;
		}
		if (changed) {
			Intent intent = new Intent(Const.DB_CHAT_ACTION_CONTACT);
			intent.setPackage(SynoriaApplication.getInstance().getPackageName());
			SynoriaApplication.getInstance().sendBroadcast(intent);
		}
	}
}
