/*
 * Listens to XMPP connection events, writes each error or reconnection outcome to several debug
 * logs, and acts on two of them. A stream conflict error closes the connection and, if a user is
 * logged in, clears the saved user id and mobile number, cancels notifications and shows an alert.
 * After a successful reconnection, a background thread resends pending chat, group and call-center
 * messages, sends available presence, then fetches offline messages, handles each one and deletes
 * the handled ones on the server.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.logic.OfflineMsgLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;

public class CheckConnectionListener implements ConnectionListener {


	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {	
		Tools.addDebuglog("connectionClosedOnError=" + e.getMessage() + ",networkInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
		Tools.addDebuglog("connectionClosedOnError=" + e.getMessage() + ",networkInfo=" + Tools.getNetworkInfo(), "AsmackEx.txt");
		Debuglog.i("AnalysisChatLog", "connectionClosedOnError=" + e.getMessage() + ",networkInfo=" + Tools.getNetworkInfo());
		Debuglog.i("reconnectionSuccessful", "connectionClosedOnError=" + e.getMessage());
		Tools.addDebuglog("connectionClosedOnError=" + e.getMessage(), "reconnectText.txt");
		// Matches the exact error text; equals also copes with a null message, which then falls to
		// the timeout check.
		if("stream:error (conflict)".equals(e.getMessage())) {
			// the account was taken over by another session: log out locally
			XmppTools.closeConnected(false);
			// Resetting the id to -1 makes this guard fail on a later conflict, so the logout and
			// alert happen only once per login.
			if(SettingUtil.getInstance().getUserId()>0L){
				SettingUtil.getInstance().saveUserId(-1L);
				SettingUtil.getInstance().saveMobile("");
				SettingUtil.getInstance().setIsPublic(true);
				Tools.cancelAllNotification(SynoriaApplication.getInstance());
				Debuglog.i("forcelogout", "connectionClosedOnError");
				HttpServicesImp.getInstance().showAlert();
			}
		}
		else if(e.getMessage() != null && e.getMessage().contains("Connection timed out")) {
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionFailed(Exception e) {
			
		Tools.addDebuglog("reconnectionFailed exception=" + e.getMessage(), "AnalysisChatLog1.txt");
		Debuglog.i("AnalysisChatLog", "reconnectionFailed exception=" + e.getMessage());
		Tools.addDebuglog("reconnectionFailed ", "AsmackEx.txt");
		Debuglog.i("asmackException", "reconnectionFailed");

	}

	@Override
	public void reconnectionSuccessful(){
		
		Tools.addDebuglog("reconnectionSuccessful ", "AsmackEx.txt");
		Debuglog.i("asmackException", "reconnectionSuccessful");
		Tools.addDebuglog("reconnectionSuccessful", "AnalysisChatLog1.txt");
		Debuglog.i("AnalysisChatLog", "reconnectionSuccessful");

		// Resends and offline-message queries block on the network, so they run on a new thread
		// instead of the thread delivering this callback.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					// resend pending messages
					ChatLogic.getInstance().reSendMsgs();
					MultiChatLogic.getInstance().reSendMultiMsgs();		
					CallCenterLogic.getInstance().reSendCallcenterMsgs();
					Presence presence = new Presence(Presence.Type.available);
					SynoriaApplication.xmppConnection.sendPacket(presence);
					// fetch and handle offline messages, then delete them on the server
					OfflineMessageManager offlineMsgManager = new OfflineMessageManager(
							SynoriaApplication.xmppConnection);
					Iterator<Message> iterator = offlineMsgManager.getMessages();
					List<String> nodes = new ArrayList<String>();
					while (iterator.hasNext()) {
						Message message = iterator.next();
						Tools.addDebuglog("offline message=" + message.toXML(), "offlineMsg.txt");
						Debuglog.i("offlineMessage", "offline message=" + message.toXML());
						// Only messages carrying the offline extension yield a node id; every
						// message is still passed to dealOfflineMsg, but only those with a node
						// are deleted from the server.
						PacketExtension pe = message.getExtension("offline",
								"http://jabber.org/protocol/offline");
						if (pe instanceof OfflineMessageInfo) {
							OfflineMessageInfo offInfo = (OfflineMessageInfo) pe;
							nodes.add(offInfo.getNode());
						}
						OfflineMsgLogic.getInstance().dealOfflineMsg(message, false);
					}
					// nodes is never null here, so the null test always passes; the size test
					// skips the delete request when no node ids were collected.
					if (null != nodes&&nodes.size()>0) {
						offlineMsgManager.deleteMessages(nodes);
					}
								
				
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}).start();
	}
}
