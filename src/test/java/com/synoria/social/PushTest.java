/*
 * Robolectric tests check pushes end to end: a backend action by one user must lead to a stored
 * NotificationBean and a status bar notification for the user logged in, and tapping that
 * notification must open the matching screen. stored and awaitStored read the notification table
 * by message type. shows and shown poll the screen and the shadow NotificationManager, and
 * MomentTest and ProfileTest reuse them. The chat test connects a second XMPP client as the
 * sender, so the message reaches the app through the chat server.
 */
package com.synoria.social;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.bean.NotificationBean;
import com.synoria.trip.R;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.utils.Const;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SynoriaApplication;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Q1-Q3, K6: pushes from the backend through the MQTT broker, the status bar and the hub's notification tab. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static List<NotificationBean> stored(String list) {
        return NotificationOperDb.getInstance().getNotificationByMsgType(list);
    }

    private static void awaitStored(final String list, final int count) throws Exception {
        assertTrue(list, StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<NotificationBean> l = stored(list);
                // A null list counts as not yet there; the check is at least count rows, so later
                // rows of the same type still pass.
                return l != null && l.size() >= count;
            }
        }));
    }

    /** Whether the screen comes to show this text (lists fill from other threads). */
    static boolean shows(final Activity screen, final String text) throws Exception {
        return StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll requests a layout so that rows added to adapters since the last pass
                // are laid out before their texts are read.
                screen.getWindow().getDecorView().requestLayout();
                return StartApp.texts(screen).contains(text);
            }
        });
    }

    /** The status bar notification with this title, once it is there. */
    static Notification shown(final String title) throws Exception {
        // The one-element array lets the anonymous Callable pass its find back out, since it can
        // only capture final locals.
        final Notification[] found = new Notification[1];
        StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification n : shadowOf(nm).getAllNotifications()) {
                    // If several notifications share a title, the last one in the list is kept;
                    // String.valueOf turns a null title into the text null, so it never matches.
                    if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                        found[0] = n;
                    }
                }
                return found[0] != null;
            }
        });
        // The await result is not checked; this assert fails instead, with the title as its
        // message.
        assertNotNull(title, found[0]);
        return found[0];
    }

    @Before
    public void phone() throws Exception {
        Users.freshPhone();
    }

    @After
    public void stop() {
        Users.stopServices();
    }

    @Test
    public void aFollowIsPushedStoredAndListedInTheHub() throws Exception {
        Activity home = StartApp.home();
        Users.User ann = Users.register("Ann");
        Users.User bob = Users.register("Bob");
        Users.login(home, ann);
        Users.travel("addAsMyFollower", "{\"userId\":" + bob.id + ",\"followId\":" + ann.id + "}");
        awaitStored("notifi_boobuz", 1);
        // The stored row's type id is the follower's id.
        assertEquals(bob.id, (long) stored("notifi_boobuz").get(0).getMsgTypeId());
        assertEquals(bob.nick + " follows you", shadowOf(shown("New follower")).getContentText().toString());

        // the place card's people entry opens the hub; its notification tab lists the follow, unread
        BoobuzFragmentActivity hub = Robolectric.buildActivity(BoobuzFragmentActivity.class,
                new android.content.Intent(home, BoobuzFragmentActivity.class)).setup().get();
        StartApp.idle();
        LinearLayout tabs = (LinearLayout) hub.findViewById(R.id.tab_layout);
        // Index 4 of the hub's tab strip is the notification tab; its badge must read 1 before the
        // tab is opened.
        assertEquals("1", ((TextView) tabs.getChildAt(4).findViewById(R.id.unread_msg_number)).getText().toString());
        tabs.getChildAt(4).performClick();
        assertTrue(StartApp.texts(hub).toString(), shows(hub, bob.nick + " follows you"));
        assertTrue(StartApp.texts(hub).contains(bob.nick));
    }

    @Test
    public void tappingAMatchNotificationOpensTheMatch() throws Exception {
        Activity home = StartApp.home();
        Users.User ann = Users.register("Ann");
        Users.User bob = Users.register("Bob");
        Users.login(home, ann);
        Users.travel("addAsMyFollower", "{\"userId\":" + ann.id + ",\"followId\":" + bob.id + "}");
        Users.travel("addAsMyFollower", "{\"userId\":" + bob.id + ",\"followId\":" + ann.id + "}");
        // Two follows in opposite directions give two notifi_boobuz rows, and the notification
        // titled New match must be among them.
        awaitStored("notifi_boobuz", 2);
        // Sending the content PendingIntent stands in for tapping the notification.
        shown("New match").contentIntent.send();
        StartApp.idle();
        Activity screen = StartApp.next();
        assertEquals(BoobuzMatchActivity.class, screen.getClass());
        assertTrue(((TextView) screen.findViewById(R.id.match_text)).getText().toString().contains(bob.nick));
        // the tapped one is read, the follow that came with it is not
        assertEquals(1, NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz"));
    }

    @Test
    public void aChatMessageIsShownInTheStatusBarAndItsTapOpensTheChat() throws Exception {
        Activity home = StartApp.home();
        Users.User ann = Users.register("Ann");
        Users.User bob = Users.register("Bob");
        Users.login(home, ann);
        // the system's minute tick starts the chat service, which logs in to the chat server
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_TIME_TICK));
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Users.startServices is called on every poll while the test waits for an
                // authenticated connection.
                Users.startServices();
                return SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated();
            }
        }));
        // Bob's phone writes to Ann while no chat screen is open
        XMPPConnection bobPhone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "chatcn.travelchat.example"));
        bobPhone.connect();
        // Bob logs in with his id as the user name, the SHA1Util.Md5 digest of the test password
        // and a fixed resource.
        bobPhone.login(String.valueOf(bob.id), SHA1Util.Md5("secret1"), "boobuzV1.1");
        try {
            Message m = new Message(ann.id + "@chatcn.travelchat.example", Message.Type.chat);
            m.setBody("See you at noon");
            // The msgType and fromNickName properties go with the body; the notification is then
            // looked up by Bob's nickname as its title.
            m.setProperty("msgType", Const.MSG_TYPE_TEXT);
            m.setProperty("fromNickName", bob.nick);
            bobPhone.sendPacket(m);
            Notification n = shown(bob.nick);
            assertEquals("See you at noon", shadowOf(n).getContentText().toString());
            // the chat screen lays out again after each layout pass: frames come at a phone's pace
            org.robolectric.shadows.ShadowChoreographer.setPaused(true);
            org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
            n.contentIntent.send();
            Activity chat = Users.opened(TabChatActivity.class);
            boolean seen = false;
            // Up to 100 steps of 50 ms, five seconds of looper time, move the clock on so the
            // paused frames run, and the loop stops once the text shows.
            for (int i = 0; i < 100 && !seen; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                seen = StartApp.texts(chat).contains("See you at noon");
            }
            assertTrue(StartApp.texts(chat).toString(), seen);
        } finally {
            // Disconnecting in finally closes Bob's client even when an assertion fails.
            bobPhone.disconnect();
        }
    }
}
