/*
 * Handles incoming group-chat packets. Error messages raise a toast, groupchat messages go to
 * MultiChatLogic, and every packet stamps the shared last-notification time.
 */
package com.synoria.chat.utils;

import com.common.utils.R;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MultiUserChatMsgListener implements PacketListener
{
	@Override
	public void processPacket(Packet packet) 
	{
		long diff = System.currentTimeMillis() - SettingUtil.getInstance().getLastShowChatNotiTime();
		Message message = (Message)packet;
		Message.Type type = message.getType();
		
		if(type == Message.Type.error)
		{
			Tools.showToast(R.string.sError);
		}else if(type == Message.Type.groupchat)
		{
			// The last argument is true only when more than 5000 ms have passed since the previous
			// packet seen by this listener or by SingleChatMsgListener, which shares this time.
			if(diff > 1000 * 5)
			{
                MultiChatLogic.getInstance().dealGroupChat(message, true, true, true);
			}else
			{
                MultiChatLogic.getInstance().dealGroupChat(message, true, true, false);
			}
		}
		SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
	}

}
