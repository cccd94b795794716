package com.synoria.chat;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.DbUtilDao;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the chat connects after login and gets what was sent while the user was away. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectTest extends Phones {
    @Test
    public void connectsAfterLoginAndReceivesOfflineThenLiveMessages() throws Exception {
        Activity home = StartApp.home();
        String am = Phones.mobile(), bm = Phones.mobile();
        final long annId = Phones.register(am, "Ann" + am, "secret1");
        bob = Phones.register(bm, "Bob" + bm, "secret2");
        bobPhone = other(bob, "secret2");
        bobPhone.sendPacket(Phones.chat(annId, "while you were away", Const.MSG_TYPE_TEXT, "Bob"));

        home.findViewById(com.synoria.trip.R.id.top_view).performClick();
        Activity login = StartApp.next();
        assertEquals(GuideLoginActivity.class, login.getClass());
        ((TextView) login.findViewById(com.synoria.trip.R.id.txt_region)).setText("France +33");
        ((EditText) login.findViewById(com.synoria.trip.R.id.et_username)).setText(am);
        ((EditText) login.findViewById(com.synoria.trip.R.id.et_password)).setText("secret1");
        login.findViewById(com.synoria.trip.R.id.login).performClick();
        assertTrue(Phones.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() == annId && SettingUtil.getInstance().getUserNickName().length() > 0;
            }
        }));

        Phones.tickAndConnect();
        assertTrue("offline message stored", Phones.await(received(bob, 1)));
        bobPhone.sendPacket(Phones.chat(annId, "and now live", Const.MSG_TYPE_TEXT, "Bob"));
        assertTrue("live message stored", Phones.await(received(bob, 2)));

        List<ChatMsgBean> msgs = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("fromUserId", "=", bob).orderBy("id"));
        assertEquals("while you were away", msgs.get(0).getContent());
        assertEquals("and now live", msgs.get(1).getContent());
        assertEquals(Const.MESSAGE_TYPE_ACCEPT, msgs.get(1).getIsComing());
        ChatSessionBean session = DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class).where("fromUserId", "=", bob));
        assertEquals("and now live", session.getContent());
        assertEquals(2, session.getNotReadCount());
    }
}
