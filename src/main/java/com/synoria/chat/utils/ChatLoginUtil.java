/*
 * Connects and logs in to an XMPP server on a background executor, then publishes the
 * authenticated connection in SynoriaApplication.xmppConnection and registers message, presence,
 * roster and connection listeners on it. The call path is startChat, then initXMPPTask, then
 * initXMPP, then loginXMPP, and loginXMPP needs the connection manager that startChat sets. After
 * a login a separate thread fetches offline messages and hands each to OfflineMsgLogic, deletes
 * them on the server, then asks the chat, group and call-center logic to resend pending messages.
 * closeXmpp detaches everything and drops the shared connection. reAddListener registers the
 * stored listener instances again on the current connection.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.logic.OfflineMsgLogic;
import com.synoria.db.UserOperDb;
import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Singleton owning the XMPP login and the listeners on the shared
 * SynoriaApplication.xmppConnection. Login work runs on one executor.
 */
public class ChatLoginUtil {
    /**
     * Filled from the stored user id and the default user's password only when both database
     * records exist; otherwise the values from an earlier login stay.
     */
    private String mPassword, mUserName;
    /**
     * Created at most once through the synchronized second check in syncInit.
     */
    public static ChatLoginUtil instance = null;
    private XmppConnectionManager mXmppConnectionManager;
    /**
     * Runs the login tasks one at a time. It is started in the constructor so initXMPPTask can
     * queue work, and closeXmpp cancels its scheduled tasks.
     */
    private final LooperExecutor executor = new LooperExecutor();
    /**
     * Replaced on each startChat while the network is up; if opening the socket throws, the
     * previous value stays.
     */
    public static DatagramSocket ds = null;
    /**
     * The listener fields keep the exact registered instances so loginXMPP, closeXmpp and
     * reAddListener can remove them again; null means this class has nothing registered.
     */
    private FriendsPacketListener friendsPacketListener;
    private ContactRemoveListener removeContactListener;

    private CheckConnectionListener checkConnectionListener;

    /**
     * The first check is unsynchronized for speed; syncInit repeats it under the class lock, so
     * two threads cannot both create an instance.
     */
    public static ChatLoginUtil getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new ChatLoginUtil();
        }
    }

    /**
     * Private to force use of getInstance; the executor must be running before any task is queued.
     */
    private ChatLoginUtil() {
        executor.requestStart();
    }

    /**
     * These are cleared at the start of each loginXMPP and created again after authentication, so
     * every successful login uses fresh instances.
     */
    private MultiUserChatMsgListener multiUserChatListener;
    private SingleChatMsgListener singleChatListener;
    private CallcenterChatListener mCallcenterChatListener;
    /**
     * The connection being built by loginXMPP; it is copied to the shared field only after
     * authentication succeeds.
     */
    private XMPPConnection mXMPPConnection;


    /**
     * Returns at once: the old shared connection is dropped here, but the new login runs later on
     * the executor thread.
     */
    public void startChat(){
        if(SynoriaApplication.xmppConnection !=null)
        {
            SynoriaApplication.xmppConnection.disconnect();
            SynoriaApplication.xmppConnection=null;
        }
        if (Tools.isNetworkConnected()) {
            try {
                ds = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (Tools.isNetworkConnected()) {
                // The manager must be set before the task runs, because loginXMPP calls init on
                // it.
                mXmppConnectionManager = XmppConnectionManager.getInstance();
                initXMPPTask();
            }
        }
    }

    private void initXMPPTask() {
        // Exceptions are caught inside the task so one failed login does not end the executor's
        // work.
        executor.execute(new Runnable() {
            public void run() {
                try {

                    initXMPP();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Login failures are written to a debug file and the debug log and are not rethrown, so the
     * caller never learns of them.
     */
    synchronized void initXMPP() {
        try {
            loginXMPP();
        } catch (Exception e) {
            e.printStackTrace();
            Tools.addDebuglog("init xmpp login failed="+e.getMessage(),"AsmackEx.txt");
            Debuglog.i("asmackException", "init xmpp login failed="+e.getMessage());
            if (Tools.isNetworkConnected() && SettingUtil.getInstance().loginSuccess() > 0) {
            }
        }
    }
    /**
     * Steps: drop the old shared connection, build and connect a new one, detach old listeners,
     * log in, and on success publish the connection and attach new listeners.
     */
    synchronized void loginXMPP() throws Exception {
        if (SynoriaApplication.xmppConnection != null) {
            SynoriaApplication.xmppConnection.disconnect();
            SynoriaApplication.xmppConnection = null;
        }
        mXMPPConnection = mXmppConnectionManager.init();
        mXMPPConnection.connect();
        // Removing before re-adding keeps any listener from being registered twice and receiving
        // each packet twice.
        if (checkConnectionListener != null) {
            mXMPPConnection.removeConnectionListener(checkConnectionListener);
            checkConnectionListener = null;
        }
        if(friendsPacketListener !=null)
        {
            mXMPPConnection.removePacketListener(friendsPacketListener);
            friendsPacketListener=null;
        }
        if(multiUserChatListener!=null)
        {
            mXMPPConnection.removePacketListener(multiUserChatListener);
            multiUserChatListener=null;
        }
        if (mCallcenterChatListener !=null)
        {
            mXMPPConnection.removePacketListener(mCallcenterChatListener);
            mCallcenterChatListener=null;
        }
        if (singleChatListener!=null)
        {
            mXMPPConnection.removePacketListener(singleChatListener);
            singleChatListener=null;
        }
        if (removeContactListener != null)
        {
            mXMPPConnection.removePacketListener(removeContactListener);
            removeContactListener = null;
        }
        // The login goes ahead only when user info exists for the stored user id; otherwise the
        // new connection stays connected but is never published.
        UserInfoBean userInfoBean = UserOperDb.getInstance().getUserInfo(SettingUtil.getInstance().getUserId());
        DefaultUser defaultUser = UserOperDb.getInstance().getDefaultUser();
        if (userInfoBean != null) {
            if (userInfoBean != null && defaultUser != null) {
                mUserName = SettingUtil.getInstance().getUserId() + "";
                mPassword = defaultUser.getPassword();
            }
            // The third argument is the XMPP resource name sent with the login.
            mXMPPConnection.login(mUserName, mPassword, "boobuzV1.1");
            // If authentication fails, the shared field stays null because it was cleared at the
            // start of this method.
            if(mXMPPConnection.isAuthenticated())
            {
                SynoriaApplication.xmppConnection = mXMPPConnection;
                if (multiUserChatListener == null) {
                    multiUserChatListener = new MultiUserChatMsgListener();
                }
                if (mCallcenterChatListener == null) {
                    mCallcenterChatListener = new CallcenterChatListener();
                }
                if (singleChatListener == null) {
                    singleChatListener = new SingleChatMsgListener();
                }
                // A new connection listener is created on every login, unlike the message
                // listeners, which are reused if already set.
                checkConnectionListener = new CheckConnectionListener();
                SynoriaApplication.xmppConnection.addConnectionListener(checkConnectionListener);
                PacketFilter rosterExtensionFilter = new PacketTypeFilter(RosterPacket.class);
                removeContactListener = new ContactRemoveListener();
                SynoriaApplication.xmppConnection.addPacketListener(removeContactListener, rosterExtensionFilter);
                friendsPacketListener=new FriendsPacketListener();
                // The AndFilter wraps a single filter, so it matches every presence packet.
                PacketFilter presenceFilter = new AndFilter(new PacketTypeFilter(Presence.class));
                SynoriaApplication.xmppConnection.addPacketListener(friendsPacketListener, presenceFilter);
                // Announces this client as available before the chat listeners below are attached.
                Presence presence = new Presence(Presence.Type.available);
                SynoriaApplication.xmppConnection.sendPacket(presence);
                PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
                SynoriaApplication.xmppConnection.addPacketListener(singleChatListener, filter);
                PacketFilter groupFilter = new MessageTypeFilter(Message.Type.groupchat);
                SynoriaApplication.xmppConnection.addPacketListener(multiUserChatListener, groupFilter);
                PacketFilter callcenterFilter = new MessageTypeFilter(Message.Type.callcenterchat);
                SynoriaApplication.xmppConnection.addPacketListener(mCallcenterChatListener, callcenterFilter);
                // Keeps the link alive with a ping at the interval set in Const.
                PingManager.getInstanceFor(SynoriaApplication.xmppConnection).setPingIntervall(Const.ASMACK_SEND_HEARTBEAT_INTERVAL_TIME);

                // Offline retrieval runs on its own thread so loginXMPP, which holds the singleton
                // lock, can return without waiting on the server.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (SynoriaApplication.xmppConnection.isConnected()) {
                                OfflineMessageManager offlineMessageManager = new OfflineMessageManager(SynoriaApplication.xmppConnection);
                                Iterator<org.jivesoftware.smack.packet.Message> it = offlineMessageManager.getMessages();

                                // Collects the node ids of fetched messages so they can be deleted
                                // from the server after processing.
                                List<String> nodes = new ArrayList<String>();

                                while (it.hasNext()) {
                                    org.jivesoftware.smack.packet.Message message = it.next();
                                    PacketExtension packetExtension = message.getExtension("offline","http://jabber.org/protocol/offline");
                                    // A message without offline info is still processed, but its
                                    // node is not collected, so it is not deleted.
                                    if(packetExtension instanceof OfflineMessageInfo) {
                                        OfflineMessageInfo offlineInfo = (OfflineMessageInfo) packetExtension;
                                        nodes.add(offlineInfo.getNode());
                                    }

                                    OfflineMsgLogic.getInstance().dealOfflineMsg(message, false);
                                }

                                // Only the collected nodes are deleted; if the loop throws first,
                                // nothing is deleted and the messages stay on the server.
                                if (nodes != null && nodes.size() > 0) {
                                    offlineMessageManager.deleteMessages(nodes);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Debuglog.i("asmackException", "getoffline message failed="+e.getMessage());
                        }

                        // A separate try makes the resend run even when fetching offline messages
                        // failed.
                        try{
                            /**重新发送离线消息**/
                            ChatLogic.getInstance().reSendMsgs();
                            MultiChatLogic.getInstance().reSendMultiMsgs();
                            CallCenterLogic.getInstance().reSendCallcenterMsgs();
                        }catch (Exception e){
                            Debuglog.i("asmackException", "resendchat message failed="+e.getMessage());
                        }
                    }
                }).start();
            }
        }

    }

    /**
     * Cancels queued logins, detaches each listener when a connection exists, and clears every
     * field. The manager is also cleared, so the next login must go through startChat.
     */
    public synchronized void closeXmpp()
    {
        executor.cancelScheduledTasks();
        if (checkConnectionListener != null) {
            if (SynoriaApplication.xmppConnection != null)
                SynoriaApplication.xmppConnection.removeConnectionListener(checkConnectionListener);
            checkConnectionListener = null;
        }
        if(friendsPacketListener !=null)
        {
            if (SynoriaApplication.xmppConnection != null)
                SynoriaApplication.xmppConnection.removePacketListener(friendsPacketListener);
            friendsPacketListener=null;
        }
        if(multiUserChatListener!=null)
        {
            if (SynoriaApplication.xmppConnection != null)
                SynoriaApplication.xmppConnection.removePacketListener(multiUserChatListener);
            multiUserChatListener=null;
        }
        if (mCallcenterChatListener !=null)
        {
            if (SynoriaApplication.xmppConnection != null)
                SynoriaApplication.xmppConnection.removePacketListener(mCallcenterChatListener);
            mCallcenterChatListener=null;
        }
        if (singleChatListener!=null)
        {
            if (SynoriaApplication.xmppConnection != null)
                SynoriaApplication.xmppConnection.removePacketListener(singleChatListener);
            singleChatListener=null;
        }
        if (removeContactListener != null)
        {
            if (SynoriaApplication.xmppConnection != null)
                SynoriaApplication.xmppConnection.removePacketListener(removeContactListener);
            removeContactListener = null;
        }
        // If disconnect throws, the shared reference and the manager are left as they were.
        try {
            if (SynoriaApplication.xmppConnection != null)
                SynoriaApplication.xmppConnection.disconnect();
            SynoriaApplication.xmppConnection = null;
            if (mXmppConnectionManager != null) {
                mXmppConnectionManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-registers the chat, group, call-center, presence and roster listeners on the current connection with the
     * same filters as loginXMPP. Each is removed first so it ends up registered once.
     */
    public void reAddListener(){
        // The instances re-added are the ones stored by the last successful loginXMPP. The
        // connection listener is not touched and no presence is sent.
        if(SynoriaApplication.xmppConnection !=null){
            if (friendsPacketListener!=null)
                SynoriaApplication.xmppConnection.removePacketListener(friendsPacketListener);
            if(multiUserChatListener!=null)
                SynoriaApplication.xmppConnection.removePacketListener(multiUserChatListener);
            if(mCallcenterChatListener!=null)
                SynoriaApplication.xmppConnection.removePacketListener(mCallcenterChatListener);
            if (singleChatListener!=null)
                SynoriaApplication.xmppConnection.removePacketListener(singleChatListener);
            if (removeContactListener !=null)
                SynoriaApplication.xmppConnection.removePacketListener(removeContactListener);
            PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
            SynoriaApplication.xmppConnection.addPacketListener(singleChatListener, filter);
            PacketFilter groupFilter = new MessageTypeFilter(Message.Type.groupchat);
            SynoriaApplication.xmppConnection.addPacketListener(multiUserChatListener, groupFilter);
            PacketFilter callcenterFilter = new MessageTypeFilter(Message.Type.callcenterchat);
            SynoriaApplication.xmppConnection.addPacketListener(mCallcenterChatListener, callcenterFilter);
            PacketFilter presenceFilter = new AndFilter(new PacketTypeFilter(Presence.class));
            SynoriaApplication.xmppConnection.addPacketListener(friendsPacketListener, presenceFilter);
            PacketFilter rosterExtensionFilter = new PacketTypeFilter(RosterPacket.class);
            SynoriaApplication.xmppConnection.addPacketListener(removeContactListener, rosterExtensionFilter);
        }
    }

}
