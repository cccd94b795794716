/*
 * Handles each incoming packet: an error message shows a toast, a call-center chat message goes to
 * CallCenterLogic, and every packet then stores the current time as the last notification time.
 */
package com.synoria.chat.utils;

import com.common.utils.R;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class CallcenterChatListener implements PacketListener
{
    @Override
    public void processPacket(Packet packet)
    {

        long sinceLastPacket =System.currentTimeMillis() - SettingUtil.getInstance().getLastShowChatNotiTime();
        Message message = (Message) packet;
        Message.Type type =message.getType();
        if (type ==Message.Type.error)
        {
            Tools.showToast(R.string.sError);
        }
        else if(type== Message.Type.callcenterchat)
        {
            // The fourth flag is true only when more than 5,000 ms passed since the previous
            // packet: last at 10,000 ms and now 13,000 ms gives 3,000, so it is false.
            if (sinceLastPacket>5000)
                CallCenterLogic.getInstance().dealCallCenterChat(message, true, true, true);
            else
                CallCenterLogic.getInstance().dealCallCenterChat(message, true, true, false);
        }
        SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
    }
}
