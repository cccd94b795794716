package com.synoria.chat.utils;

import com.synoria.utils.VersionDef;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Builds the XMPP connection of the chat from the server set in VersionDef (host, port and service
 * name). ChatLoginUtil connects and logs it in.
 */
public class XmppConnectionManager {
	private static XmppConnectionManager instance;

	public static synchronized XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	private XmppConnectionManager() {
	}

	/**
	 * A new, not yet connected connection. The own presence is sent by ChatLoginUtil once its
	 * listeners are in place, so the configuration does not send one at login.
	 */
	public XMPPConnection init() {
		ConnectionConfiguration config = new ConnectionConfiguration(VersionDef.XMPP_HOST, VersionDef.XMPP_PORT,
				VersionDef.XMPP_SERVICE_NAME);
		config.setReconnectionAllowed(true);
		config.setSendPresence(false);
		return new XMPPConnection(config);
	}
}
