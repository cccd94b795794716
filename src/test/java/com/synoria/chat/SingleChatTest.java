package com.synoria.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.synoria.StartApp;
import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.DbUtilDao;
import com.lidroid.xutils.db.sqlite.Selector;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 the chat home, J3 the one-to-one chat and J8 its call buttons, between this phone (Ann) and Bob's phone. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatTest extends Phones {
    @Test
    public void chatHomeListsTheConversationWithItsUnreadCount() throws Exception {
        Activity home = loggedIn();
        bobPhone.sendPacket(Phones.chat(ann, "hi Ann", Const.MSG_TYPE_TEXT, bobNick));
        bobPhone.sendPacket(Phones.chat(ann, "are you there?", Const.MSG_TYPE_TEXT, bobNick));
        assertTrue(await(received(bob, 2)));
        chatHome(home, bobNick, "are you there?", "2");
    }

    @Test
    public void singleChatSendsTextAndFileAndKeepsTheDraft() throws Exception {
        Activity home = loggedIn();
        ActivityController<? extends Activity> screen = conversation(home);
        final Activity chat = screen.get();
        assertEquals(TabChatActivity.class, chat.getClass());
        assertTrue("opening the conversation reads it", await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DbUtilDao.getDb().count(Selector.from(ChatMsgBean.class).where("fromUserId", "=", bob)
                        .and("isReaded", "=", Const.MESSAGE_UNREAD)) == 0;
            }
        }));

        Message text = (Message) Phones.next(bobPhone, new MessageTypeFilter(Message.Type.chat), new Callable<Void>() {
            @Override
            public Void call() {
                ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).setText("hello Bob");
                chat.findViewById(com.synoria.trip.R.id.btnSend).performClick();
                return null;
            }
        });
        assertNotNull("Bob got the text", text);
        assertEquals("hello Bob", text.getBody());
        assertEquals(Const.MSG_TYPE_TEXT, text.getProperty("msgType"));

        Phones.more(chat, com.synoria.trip.R.string.sChatVideoCall);
        assertEquals("a call only closes the panel", View.GONE, chat.findViewById(com.synoria.trip.R.id.chatsendmoreview).getVisibility());
        assertEquals(null, shadowOf(chat).getNextStartedActivity());

        final File file = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("day 1: museum".getBytes("UTF-8"));
        out.close();
        Message fileMsg = (Message) Phones.next(bobPhone, new MessageTypeFilter(Message.Type.chat), new Callable<Void>() {
            @Override
            public Void call() {
                Phones.more(chat, com.synoria.trip.R.string.sFile);
                ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
                assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
                shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                return null;
            }
        });
        assertNotNull("Bob got the file", fileMsg);
        assertEquals(Const.MSG_TYPE_FILE, fileMsg.getProperty("msgType"));
        String url = ChatLogic.mediaUrl(Const.MSG_TYPE_FILE, fileMsg.getBody());
        InputStream in = new URL(url).openStream();
        assertEquals("day 1: museum", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DbUtilDao.getDb().count(Selector.from(ChatMsgBean.class).where("fromUserId", "=", bob)
                        .and("isComing", "=", Const.MESSAGE_TYPE_SEND).and("sendStatus", "=", Const.MSG_SEND_STATUS_SUCCESS)) == 2;
            }
        }));

        ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).setText("see you at 8");
        screen.pause().stop();
        assertEquals("see you at 8", ChatDraftOperDb.getInstance().getDraft(ann + bob).getDraft());
        chatHome(home, bobNick, chat.getString(com.synoria.trip.R.string.sChatDraft) + "see you at 8");
    }
}
