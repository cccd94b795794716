package com.synoria.chat;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.synoria.StartApp;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.DbUtilDao;
import com.lidroid.xutils.db.sqlite.Selector;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 group chat: Ann makes a group with her friend Bob and both write in it. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends Phones {

    @Test
    public void createsAGroupAndTalksInIt() throws Exception {
        Activity home = loggedIn();
        befriend();
        Activity chatHome = chatHome(home);
        chatHome.findViewById(com.synoria.trip.R.id.img_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.synoria.trip.R.id.layout_create_group).performClick();
        final Activity create = StartApp.next();
        assertEquals(CreateGroupActivity.class, create.getClass());
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StartApp.texts(create).contains(bobNick);
            }
        }));
        ListView contacts = (ListView) create.findViewById(com.synoria.trip.R.id.chat_listview);
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        ((EditText) create.findViewById(com.synoria.trip.R.id.chat_edit)).setText("Lisbon trip");
        Message invitation = (Message) next(bobPhone, new MessageTypeFilter(Message.Type.chat), new Callable<Void>() {
            @Override
            public Void call() {
                create.findViewById(com.synoria.trip.R.id.chat_ok).performClick();
                return null;
            }
        });
        assertNotNull("Bob was invited", invitation);
        assertEquals(Const.MSG_TYPE_NODISPLAY, invitation.getProperty("msgType"));
        final String roomJid = new JSONObject(invitation.getBody()).getString("roomJid");
        assertEquals("Lisbon trip", new JSONObject(invitation.getBody()).getString("roomName"));
        new MultiUserChat(bobPhone, roomJid).join(String.valueOf(bob));

        final Activity chat = open().get();
        assertEquals(TabChatActivity.class, chat.getClass());
        Message said = (Message) next(bobPhone, new MessageTypeFilter(Message.Type.groupchat), new Callable<Void>() {
            @Override
            public Void call() {
                ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).setText("meet at the station");
                chat.findViewById(com.synoria.trip.R.id.btnSend).performClick();
                return null;
            }
        });
        assertNotNull("Bob read it in the room", said);
        assertEquals("meet at the station", said.getBody());
        assertEquals(roomJid + "/" + ann, said.getFrom());

        Message reply = new Message(roomJid, Message.Type.groupchat);
        reply.setBody("on my way");
        reply.setProperty("msgType", Const.MSG_TYPE_TEXT);
        reply.setProperty("fromUserId", bob);
        reply.setProperty("fromNickName", bobNick);
        bobPhone.sendPacket(reply);
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                MultiChatMsgBean got = DbUtilDao.getDb().findFirst(Selector.from(MultiChatMsgBean.class)
                        .where("fromJid", "=", roomJid + "/" + bob));
                return got != null && "on my way".equals(got.getContent()) && StartApp.texts(chat).contains("on my way");
            }
        }));
    }
}
