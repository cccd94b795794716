/*
 * Checks two chat rules with Ann logged in on this phone and other accounts connected as separate
 * XMPP phones, all through helpers of Phones. One test logs Ann's account in on a second
 * connection and expects this phone to drop its login, start ForceLogoutActivity and stay offline.
 * The other has Bob and Carl send messages, then opens Carl's chat and expects only Bob's tab to
 * show an unread count.
 */
package com.synoria.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.utils.Const;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.utils.*;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the chat jobs rest on: one login per account, unread counts of received messages only. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends Phones {

    @Test
    public void aLoginOfTheSameAccountElsewhereLogsThisPhoneOut() throws Exception {
        loggedIn();
        // A second connection with Ann's own id and password hash is the login elsewhere.
        XMPPConnection elsewhere = phone(String.valueOf(ann), SHA1Util.Md5("secret1"));
        try {
            assertTrue("logged out and told so", await(new Callable<Boolean>() {
                public Boolean call() {
                    // peekNextStartedActivity reads the started intent without taking it, so the
                    // check can run again on each poll.
                    Intent shown = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                    // A user id of -1 is what the settings hold once the user is logged out.
                    return SettingUtil.getInstance().getUserId() == -1 && shown != null
                            && ForceLogoutActivity.class.getName().equals(shown.getComponent().getClassName());
                }
            }));
            // Six seconds give any automatic reconnect time to happen, so the check after it would
            // catch one.
            Thread.sleep(6000);
            assertFalse("no login again by itself", SynoriaApplication.xmppConnection.isConnected());
        } finally {
            // The second login is closed even when a check fails, so it cannot affect later tests.
            elsewhere.disconnect();
        }
    }

    @Test
    public void tabBadgesCountTheUnreadReceivedMessagesOnly() throws Exception {
        Activity home = loggedIn();
        // Bob's first message is unread when his tab later shows its count.
        bobPhone.sendPacket(chat(ann, "hi Ann", Const.MSG_TYPE_TEXT, bobNick));
        assertTrue(await(received(bob, 1)));
        String cm = mobile();
        long carl = register(cm, "Carl" + cm, "secret3");
        XMPPConnection carlPhone = phone(String.valueOf(carl), SHA1Util.Md5("secret3"));
        try {
            carlPhone.sendPacket(chat(ann, "are you coming?", Const.MSG_TYPE_TEXT, "Carl" + cm));
            carlPhone.sendPacket(chat(ann, "we wait at the gate", Const.MSG_TYPE_TEXT, "Carl" + cm));
            assertTrue(await(received(carl, 2)));
            // Carl's chat row on the home screen shows his last message and an unread count of 2.
            ListView sessions = (ListView) chatHome(home, "Carl" + cm, "we wait at the gate", "2")
                    .findViewById(com.synoria.trip.R.id.session_listview);
            sessions.performItemClick(sessions.getChildAt(1), 1, 1);
            Activity tabs = open().get();
            assertEquals(TabChatActivity.class, tabs.getClass());
            // Bob now has two unread messages, "hi Ann" and "and me too", while Carl's chat is
            // open.
            bobPhone.sendPacket(chat(ann, "and me too", Const.MSG_TYPE_TEXT, bobNick));
            final RecyclerView tabRow = (RecyclerView) tabs.findViewById(com.synoria.trip.R.id.layout_tab);
            assertTrue("Bob's tab shows his two unread messages; Carl's, open, none", await(new Callable<Boolean>() {
                public Boolean call() {
                    // Tab 0 is Carl's open chat with no badge, and tab 1 is Bob's with "2"; a
                    // hidden badge counts as empty.
                    return tabRow.getChildCount() == 2 && badge(tabRow, 0).equals("") && badge(tabRow, 1).equals("2");
                }
            }));
        } finally {
            carlPhone.disconnect();
        }
    }

    private static String badge(RecyclerView tabs, int position) {
        TextView unread = (TextView) tabs.getLayoutManager().findViewByPosition(position).findViewById(com.synoria.trip.R.id.unread_msg_number);
        // A badge that is not shown is read as "", so a zero count that the view hides matches an
        // empty string.
        return unread.isShown() ? unread.getText().toString() : "";
    }
}
