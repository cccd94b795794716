package com.synoria.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.synoria.StartApp;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.DbUtilDao;
import com.synoria.map.AboutActivity;
import com.lidroid.xutils.db.sqlite.Selector;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J5 call-centre chat: the feedback entry of About opens the help room, whose desk answers. */
@RunWith(RobolectricTestRunner.class)
public class CallCenterTest extends Phones {

    @Test
    public void feedbackReachesTheHelpDeskAndItsAnswerIsShown() throws Exception {
        Activity home = loggedIn();
        XMPPConnection desk = account("team", "desk-secret");
        try {
            home.startActivity(new Intent(home, AboutActivity.class));
            Activity about = StartApp.next();
            about.findViewById(com.synoria.trip.R.id.rl_feedback).performClick();
            assertEquals(CallcenterChatActivity.class, StartApp.next().getClass());
            final Activity chat = open().get();
            assertEquals(TabChatActivity.class, chat.getClass());

            Message question = (Message) next(desk, new MessageTypeFilter(Message.Type.callcenterchat), new Callable<Void>() {
                @Override
                public Void call() {
                    ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).setText("my booking is missing");
                    chat.findViewById(com.synoria.trip.R.id.btnSend).performClick();
                    return null;
                }
            });
            assertNotNull("the desk got it", question);
            assertEquals("my booking is missing", question.getBody());
            assertEquals(String.valueOf(ann), String.valueOf(question.getProperty("fromUserId")));
            assertEquals("1", String.valueOf(question.getProperty("roomId")));

            Message answer = new Message(ann + "@" + DOMAIN, Message.Type.callcenterchat);
            answer.setBody("we are looking at it");
            answer.setProperty("msgType", Const.MSG_TYPE_TEXT);
            answer.setProperty("fromUserId", 7);
            answer.setProperty("fromNickName", "Help desk");
            answer.setProperty("roomId", 1);
            answer.setProperty("roomName", String.valueOf(question.getProperty("roomName")));
            answer.setProperty("senderRole", Const.CALLCENTER_ROLE_MEMBER);
            desk.sendPacket(answer);
            assertTrue(await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    CallCenterChatMsgBean got = DbUtilDao.getDb().findFirst(Selector.from(CallCenterChatMsgBean.class)
                            .where("isComing", "=", Const.MESSAGE_TYPE_ACCEPT));
                    return got != null && "we are looking at it".equals(got.getContent())
                            && StartApp.texts(chat).contains("we are looking at it");
                }
            }));
        } finally {
            desk.disconnect();
        }
    }
}
