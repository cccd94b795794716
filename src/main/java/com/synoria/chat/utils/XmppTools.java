/*
 * Static helpers that check the shared XMPP connection held in SynoriaApplication, start or stop
 * MsfService through action intents, and end an active real-time location share. The share state
 * (id, type, timer and user ids) lives in SynoriaApplication fields. closeRealTimeLoc resets it,
 * so a second call does nothing.
 */
package com.synoria.chat.utils;

import android.content.Intent;

import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.services.MsfService;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Static helpers around the shared XMPP connection in SynoriaApplication and the MsfService chat
 * service.
 */
public class XmppTools
{
	/**
	 * 是否连接了
	 */
	synchronized public static boolean isConnected() throws XMPPException
	{
		boolean isConnected = false;
		// True when the network is up and the connection exists and is either connected or
		// authenticated. A null connection gives false without being dereferenced.
		if(Tools.isNetworkConnected()&&SynoriaApplication.xmppConnection!=null&&(SynoriaApplication.xmppConnection.isConnected()||SynoriaApplication.xmppConnection.isAuthenticated()))		
		{	
			isConnected = true;
		}
		return isConnected;
	}
	
	/**
	 * 关闭连接
	 */
	public static void closeConnected(boolean isStartChatService)
	{
        Tools.addDebuglog("closeConnected isStartChatService=" + isStartChatService, "chatUnavailable.txt");

		// The stop action is delivered through startService first so the running service can
		// handle it, and stopService follows. When the service is not running, nothing happens.
		// isStartChatService is only written to the debug log.
		if(Tools.checkSericeIsStart("com.synoria.chat.services.MsfService"))
		{
			Intent intent= new Intent(SynoriaApplication.getInstance(),MsfService.class);

			intent.setAction("action.stop.chat.service");
			SynoriaApplication.getInstance().startService(intent);
			SynoriaApplication.getInstance().stopService(new Intent(SynoriaApplication.getInstance(),MsfService.class));
		}
	}

    public static void closeRealTimeLoc() {
        // An id of 0 means no share is active. A type of singlechat ends a one-to-one share; any
        // other type is handled as a group share in roomJid.
        if (SynoriaApplication.realTimeLocId != 0) {
            if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
                ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
                if (SynoriaApplication.timer != null) {
                    SynoriaApplication.timer.cancel();
                    SynoriaApplication.timer = null;
                }
                // A Long object is passed so the own user id is removed by value.
                SynoriaApplication.userIds.remove(Long.valueOf(SettingUtil.getInstance().getUserId()));
                SynoriaApplication.realTimeLocId = 0;
                if (Constant.bInitNavSystem) {
                    PositionLogic.exitChatShareLocation();
                }
            } else {
                new MultiUserChat(SynoriaApplication.xmppConnection, SynoriaApplication.roomJid);
                MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
                if (SynoriaApplication.timer != null) {
                    SynoriaApplication.timer.cancel();
                    SynoriaApplication.timer = null;
                }
                SynoriaApplication.userIds.remove(Long.valueOf(SettingUtil.getInstance().getUserId()));
                SynoriaApplication.realTimeLocId = 0;
                if (Constant.bInitNavSystem) {
                    PositionLogic.exitChatShareLocation();
                }
            }
        }
    }
	
	/**
	 * 开始聊天服务
	 */
	public static void startChatConnected()
	{
		// A running service is stopped first so that the start action reaches a newly created
		// service.
		if(Tools.checkSericeIsStart("com.synoria.chat.services.MsfService"))
		{
			SynoriaApplication.getInstance().stopService(new Intent(SynoriaApplication.getInstance(),MsfService.class));
		}
		Intent intent= new Intent(SynoriaApplication.getInstance(),MsfService.class);
		intent.setAction("action.start.chat.service");
		SynoriaApplication.getInstance().startService(intent);
	}
}
