/*
 * Handles incoming one-to-one packets. Error messages raise a toast and chat messages go to
 * ChatLogic; packets that are not a Message are ignored and leave the stored time unchanged.
 */
package com.synoria.chat.utils;

import com.common.utils.R;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class SingleChatMsgListener implements PacketListener
{

	@Override
	public void processPacket(Packet packet) 
	{
		long diff = System.currentTimeMillis() - SettingUtil.getInstance().getLastShowChatNotiTime();
		
		if(packet instanceof Message) 
		{
			Message message = (Message)packet;
			Message.Type type = message.getType();
			
			if(type == Message.Type.error)
			{
				Tools.showToast(R.string.sError);
			}else if(type == Message.Type.chat)
			{
				// The last argument is true only after a gap above 5000 ms since the last packet
				// seen by this listener or the group listener. For example, a second message 2 s
				// later gets false.
				if(diff > 1000 * 5)
				{
					ChatLogic.getInstance().dealSingleChatMsg(message, true, true, true);
				}else 
				{
					ChatLogic.getInstance().dealSingleChatMsg(message, true, true, false);
				}
			}
			SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
		}
	}

}
