package com.synoria.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.utils.Const;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.Expressions;
import com.synoria.db.ExpressionOperDb;
import com.synoria.map.MapActivity;
import com.synoria.utils.SynoriaApplication;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 live location share and J7 emoji with the recent ones, in Ann's conversation with Bob. */
@RunWith(RobolectricTestRunner.class)
public class ChatToolsTest extends Phones {

    private static List<String> types(List<Packet> packets) {
        List<String> out = new ArrayList<String>();
        for (Packet p : packets) {
            out.add(String.valueOf(p.getProperty("msgType")));
        }
        return out;
    }

    @Test
    public void sharesTheLivePositionUntilStopped() throws Exception {
        final Activity chat = conversation(loggedIn()).get();
        List<Packet> got = collect(bobPhone, new MessageTypeFilter(Message.Type.chat), new Callable<Void>() {
            @Override
            public Void call() {
                more(chat, com.synoria.trip.R.string.sShareLocation);
                return null;
            }
        }, 2);
        assertEquals(java.util.Arrays.asList(Const.REAL_TIME_LOCATION_START, Const.REAL_TIME_LOCATION_CONFIRM), types(got));
        assertTrue("the own position goes with it", ((Message) got.get(1)).getBody().contains("\"userId\":" + ann));
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("realtimeloc", false));
        assertEquals(bob, SynoriaApplication.realTimeLocId);

        Message joined = chat(ann, "{\"userId\":" + bob + ",\"x\":2.35,\"y\":48.85}", Const.REAL_TIME_LOCATION_CONFIRM, bobNick);
        joined.setProperty("state", Const.REAL_TIME_LOCATION_START);
        bobPhone.sendPacket(joined);
        assertTrue("Bob is shown sharing", await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SynoriaApplication.userIds.contains(bob) && ChatLogic.realTimePoints.containsKey(bob);
            }
        }));

        Message end = (Message) next(bobPhone, new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                return Const.REAL_TIME_LOCATION_END.equals(packet.getProperty("msgType"));
            }
        }, new Callable<Void>() {
            @Override
            public Void call() {
                chat.findViewById(com.synoria.trip.R.id.real_time_location_tip_stop).performClick();
                return null;
            }
        });
        assertNotNull("Bob is told the share ended", end);
        assertEquals(0, SynoriaApplication.realTimeLocId);
        assertNull("no more positions go out", SynoriaApplication.timer);
    }

    @Test
    public void emojiGoesIntoTheTextAndToTheRecentOnes() throws Exception {
        final Activity chat = conversation(loggedIn()).get();
        chat.findViewById(com.synoria.trip.R.id.img_exp).performClick();
        ChatExpressionView panel = (ChatExpressionView) chat.findViewById(com.synoria.trip.R.id.expressionview);
        List<android.view.View> pages = panel.emoji_exp.getViews();
        final String first = Expressions.full_emoji_1[0], second = Expressions.full_emoji_2[3];
        tap(pages.get(1), 0);
        tap(pages.get(2), 3);
        assertEquals(first + second, ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).getText().toString());
        final GridView recent = (GridView) ((LinearLayout) pages.get(0)).getChildAt(0);
        assertTrue("recent page shows the newest first", await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recent.getAdapter().getCount() == 3 && second.equals(recent.getAdapter().getItem(0))
                        && first.equals(recent.getAdapter().getItem(1));
            }
        }));
        tap(pages.get(0), 1);
        assertEquals("a reused emoji is kept once", 2, ExpressionOperDb.getInstance().getHistoryExp().size());

        Message sent = (Message) next(bobPhone, new MessageTypeFilter(Message.Type.chat), new Callable<Void>() {
            @Override
            public Void call() {
                chat.findViewById(com.synoria.trip.R.id.btnSend).performClick();
                return null;
            }
        });
        assertEquals(first + second + first, sent.getBody());
    }

    private static void tap(android.view.View page, int position) {
        GridView grid = (GridView) ((LinearLayout) page).getChildAt(0);
        grid.performItemClick(null, position, position);
    }
}
