/*
 * Drives the chat screens end to end under Robolectric, with Ann acting through the app's views
 * and Bob's XMPP connection (bobPhone) or a help-desk account playing the other side. The other
 * side watches traffic through Smack packet collectors, each of which filters on one message type.
 * Each test starts from loggedIn(). It then either creates a group from the chat home's menu and
 * trades groupchat messages, leaves a group through the manage screen, or opens feedback from the
 * About screen and trades callcenterchat messages. Each collector is created before the click that
 * sends, so the packet cannot arrive before anyone is listening. Ann's side is checked by polling
 * her local database and her screen with await.
 */
package com.synoria.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.synoria.StartApp;
import com.synoria.chat.activitys.*;
import com.synoria.chat.tablebean.*;
import com.synoria.chat.utils.Const;
import com.synoria.db.DbUtilDao;
import com.synoria.map.AboutActivity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** J4 group chat (Ann makes a group with her friend Bob and both write in it) and J5 the call-centre chat. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest extends Phones {

    @Test
    public void createsAGroupAndTalksInIt() throws Exception {
        Activity home = loggedIn();
        // Bob must be a friend before the create-group screen opens, since its contact list is
        // what offers him.
        befriend();
        Activity create = FriendsTest.menu(chatHome(home), com.synoria.trip.R.id.layout_create_group);
        assertEquals(CreateGroupActivity.class, create.getClass());
        // Waiting for Bob's nickname to be shown ensures the list has been filled before its first
        // child is tapped.
        assertTrue(await(shows(create, bobNick)));
        ListView contacts = (ListView) create.findViewById(com.synoria.trip.R.id.chat_listview);
        // Position 0 is taken to be Bob; the click selects him as the one member of the new group.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        ((EditText) create.findViewById(com.synoria.trip.R.id.chat_edit)).setText("Lisbon trip");
        // The invitation reaches Bob as a one-to-one chat message, not as a room message, so this
        // collector filters on Message.Type.chat.
        PacketCollector inbox = bobPhone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        create.findViewById(com.synoria.trip.R.id.chat_ok).performClick();
        Message invitation = (Message) arrived(inbox);
        // The invitation carries MSG_TYPE_NODISPLAY in its msgType property, and its body is a
        // JSON object holding the room's name and JID.
        assertEquals(Const.MSG_TYPE_NODISPLAY, invitation.getProperty("msgType"));
        JSONObject group = new JSONObject(invitation.getBody());
        assertEquals("Lisbon trip", group.getString("roomName"));
        final String roomJid = group.getString("roomJid");
        // The groupchat collector exists before Bob joins, so nothing the room sends after the
        // join is missed.
        PacketCollector room = bobPhone.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
        // Bob joins under his own id as nickname, so his messages come from roomJid/bob, which the
        // database query below matches.
        new MultiUserChat(bobPhone, roomJid).join(String.valueOf(bob));

        // open() yields a controller for the chat screen that was started, and get() returns its
        // activity.
        final Activity chat = open().get();
        assertEquals(TabChatActivity.class, chat.getClass());
        ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).setText("meet at the station");
        chat.findViewById(com.synoria.trip.R.id.btnSend).performClick();
        Message said;
        // Room packets without a body are skipped until the first one carrying text, which must be
        // Ann's message.
        do {
            said = (Message) arrived(room);
        } while (said.getBody() == null);
        assertEquals("meet at the station", said.getBody());
        // The sender is roomJid plus "/" plus ann, which shows that Ann joined the room under her
        // id as nickname.
        assertEquals(roomJid + "/" + ann, said.getFrom());

        // Bob's reply is built by hand with the msgType, fromUserId and fromNickName properties
        // that the test then expects the app to store and show.
        Message reply = new Message(roomJid, Message.Type.groupchat);
        reply.setBody("on my way");
        reply.setProperty("msgType", Const.MSG_TYPE_TEXT);
        reply.setProperty("fromUserId", bob);
        reply.setProperty("fromNickName", bobNick);
        bobPhone.sendPacket(reply);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The message passes only once it is both stored with fromJid roomJid/bob and
                // visible on Ann's chat screen.
                MultiChatMsgBean got = DbUtilDao.getDb().findFirst(Selector.from(MultiChatMsgBean.class).where("fromJid", "=", roomJid + "/" + bob));
                return got != null && "on my way".equals(got.getContent()) && shows(chat, "on my way").call();
            }
        }));
    }

    @Test
    public void leavingTheOnlyGroupOnScreenClosesTheScreen() throws Exception {
        Activity home = loggedIn();
        befriend();
        Activity create = FriendsTest.menu(chatHome(home), com.synoria.trip.R.id.layout_create_group);
        assertTrue(await(shows(create, bobNick)));
        ListView contacts = (ListView) create.findViewById(com.synoria.trip.R.id.chat_listview);
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        ((EditText) create.findViewById(com.synoria.trip.R.id.chat_edit)).setText("Porto trip");
        create.findViewById(com.synoria.trip.R.id.chat_ok).performClick();
        // The controller is kept, not just its activity, so the test can drive the screen's
        // lifecycle to destruction.
        org.robolectric.android.controller.ActivityController<? extends Activity> screen = open();
        Activity chat = screen.get();
        chat.findViewById(com.synoria.trip.R.id.img_group).performClick();
        // Tapping the group icon starts ManageGroupActivity for a result, and its intent is read
        // back from the shadow instead of being launched.
        Intent manage = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ManageGroupActivity.class.getName(), manage.getComponent().getClassName());
        // Returning RESULT_OK with bFinish set to true acts out the manage screen reporting that
        // the group was left.
        org.robolectric.Shadows.shadowOf(chat).receiveResult(manage, Activity.RESULT_OK, new Intent().putExtra("bFinish", true));
        // The chat screen must have called finish() by the time its lifecycle has run down to
        // destroy.
        screen.pause().stop().destroy();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void feedbackReachesTheHelpDeskAndItsAnswerIsShown() throws Exception {
        Activity home = loggedIn();
        // The desk logs in on its own connection, and the finally block disconnects it even if an
        // assertion fails.
        XMPPConnection desk = account("team", "desk-secret");
        try {
            home.startActivity(new Intent(home, AboutActivity.class));
            StartApp.next().findViewById(com.synoria.trip.R.id.rl_feedback).performClick();
            // Tapping feedback on the About screen starts CallcenterChatActivity, which in turn
            // leads to the TabChatActivity returned by open().
            assertEquals(CallcenterChatActivity.class, StartApp.next().getClass());
            final Activity chat = open().get();
            assertEquals(TabChatActivity.class, chat.getClass());
            // The collector listens for the call-centre message type only, so Ann's question is
            // told apart from other traffic.
            PacketCollector inbox = desk.createPacketCollector(new MessageTypeFilter(Message.Type.callcenterchat));
            ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).setText("my booking is missing");
            chat.findViewById(com.synoria.trip.R.id.btnSend).performClick();
            Message question = (Message) arrived(inbox);
            assertEquals("my booking is missing", question.getBody());
            // Both sides go through String.valueOf, so the check holds whether the property
            // arrives as a number or as a string.
            assertEquals(String.valueOf(ann), String.valueOf(question.getProperty("fromUserId")));
            assertEquals("1", String.valueOf(question.getProperty("roomId")));

            // The answer goes to Ann's bare JID on DOMAIN and carries a roomId equal to the one
            // her question reported, with senderRole set to member.
            Message answer = new Message(ann + "@" + DOMAIN, Message.Type.callcenterchat);
            answer.setBody("we are looking at it");
            answer.setProperty("msgType", Const.MSG_TYPE_TEXT);
            answer.setProperty("fromUserId", 7);
            answer.setProperty("roomId", 1);
            answer.setProperty("senderRole", Const.CALLCENTER_ROLE_MEMBER);
            desk.sendPacket(answer);
            assertTrue(await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Only an incoming message addressed to ann is matched, so Ann's own outgoing
                    // question cannot satisfy the wait.
                    CallCenterChatMsgBean got = DbUtilDao.getDb().findFirst(Selector.from(CallCenterChatMsgBean.class)
                            .where("isComing", "=", Const.MESSAGE_TYPE_ACCEPT).and("toUserId", "=", ann));
                    return got != null && "we are looking at it".equals(got.getContent()) && shows(chat, "we are looking at it").call();
                }
            }));
        } finally {
            desk.disconnect();
        }
    }
}
