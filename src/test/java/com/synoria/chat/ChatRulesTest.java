package com.synoria.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.DbUtilDao;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.db.sqlite.Selector;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the chat jobs rest on: one login per account, unread counts, received messages by type. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends Phones {

    @Test
    public void aLoginOfTheSameAccountElsewhereLogsThisPhoneOut() throws Exception {
        loggedIn();
        XMPPConnection elsewhere = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN));
        elsewhere.connect();
        elsewhere.login(String.valueOf(ann), SHA1Util.Md5("secret1"), "boobuzV1.1");
        try {
            assertTrue("logged out and told so", await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    android.content.Intent shown = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                    return SettingUtil.getInstance().getUserId() == -1 && shown != null
                            && ForceLogoutActivity.class.getName().equals(shown.getComponent().getClassName());
                }
            }));
            Thread.sleep(6000);
            assertTrue("no login again by itself", !SynoriaApplication.xmppConnection.isConnected());
        } finally {
            elsewhere.disconnect();
        }
    }

    @Test
    public void tabBadgesCountTheUnreadReceivedMessagesOnly() throws Exception {
        Activity home = loggedIn();
        bobPhone.sendPacket(chat(ann, "hi Ann", Const.MSG_TYPE_TEXT, bobNick));
        assertTrue(await(received(bob, 1)));
        XMPPConnection carlPhone = null;
        try {
            String cm = mobile();
            final long carl = register(cm, "Carl" + cm, "secret3");
            carlPhone = other(carl, "secret3");
            carlPhone.sendPacket(chat(ann, "are you coming?", Const.MSG_TYPE_TEXT, "Carl" + cm));
            carlPhone.sendPacket(chat(ann, "we wait at the gate", Const.MSG_TYPE_TEXT, "Carl" + cm));
            assertTrue(await(received(carl, 2)));
            Activity chatHome = chatHome(home, "Carl" + cm, "we wait at the gate", "2");
            ListView sessions = (ListView) chatHome.findViewById(com.synoria.trip.R.id.session_listview);
            sessions.performItemClick(sessions.getChildAt(1), 1, 1);
            final Activity tabs = open().get();
            assertEquals(TabChatActivity.class, tabs.getClass());
            bobPhone.sendPacket(chat(ann, "and me too", Const.MSG_TYPE_TEXT, bobNick));
            final RecyclerView tabRow = (RecyclerView) tabs.findViewById(com.synoria.trip.R.id.layout_tab);
            assertTrue("Bob's tab shows his two unread messages; Carl's, open, none", await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return tabRow.getChildCount() == 2 && badge(tabRow, 0).equals("") && badge(tabRow, 1).equals("2");
                }
            }));
        } finally {
            if (carlPhone != null) {
                carlPhone.disconnect();
            }
        }
    }

    private static String badge(RecyclerView tabs, int position) {
        TextView unread = (TextView) tabs.getLayoutManager().findViewByPosition(position).findViewById(com.synoria.trip.R.id.unread_msg_number);
        return unread.isShown() ? unread.getText().toString() : "";
    }

    @Test
    public void receivedVoicePictureAndPlaceAreStoredByTypeAndNamedInTheSession() throws Exception {
        Activity home = loggedIn();
        String voiceUrl = VersionDef.UPLOADFILEURL + "chat/" + bob + "-note.amr";
        HttpURLConnection put = (HttpURLConnection) new URL(voiceUrl).openConnection();
        put.setDoOutput(true);
        put.setRequestMethod("PUT");
        OutputStream out = put.getOutputStream();
        out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        out.close();
        assertEquals(200, put.getResponseCode());
        bobPhone.sendPacket(chat(ann, "{\"voiceUrl\":\"" + voiceUrl + "\",\"voiceDuration\":3,\"format\":\"amr\"}", Const.MSG_TYPE_VOICE, bobNick));
        bobPhone.sendPacket(chat(ann, "{\"imgUrl\":\"" + voiceUrl + "\",\"width\":4,\"height\":3}", Const.MSG_TYPE_IMG, bobNick));
        bobPhone.sendPacket(chat(ann, "{\"name\":\"Belem Tower\",\"x\":-9.21,\"y\":38.69}", Const.MSG_TYPE_SHARE, bobNick));
        assertTrue(await(received(bob, 3)));
        java.util.List<?> rows = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("fromUserId", "=", bob).orderBy("id"));
        ChatMsgBean voice = (ChatMsgBean) rows.get(0);
        assertEquals(Const.MSG_TYPE_VOICE, voice.getType());
        assertEquals("the voice note is fetched to the phone, not yet heard", 9, new File(voice.getMediaNativePath()).length());
        assertEquals(0, voice.getVoiceReaded());
        assertEquals(Const.MSG_TYPE_IMG, ((ChatMsgBean) rows.get(1)).getType());
        assertEquals(Const.MSG_TYPE_SHARE, ((ChatMsgBean) rows.get(2)).getType());
        String place = "[" + home.getString(com.synoria.trip.R.string.sPlace) + "] Belem Tower";
        chatHome(home, bobNick, place, "3");
    }
}
