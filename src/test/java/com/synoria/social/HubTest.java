package com.synoria.social;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.synoria.StartApp;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.bean.NotificationBean;
import com.synoria.trip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** K4, K7, Q3: the people hub opened from a place card, its notification list and its blocked list. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Before
    public void phone() throws Exception {
        Users.freshPhone();
    }

    @After
    public void stop() {
        Users.stopServices();
    }

    private static BoobuzFragmentActivity hub(Activity from) {
        BoobuzFragmentActivity hub = Robolectric.buildActivity(BoobuzFragmentActivity.class,
                new Intent(from, BoobuzFragmentActivity.class)).setup().get();
        StartApp.idle();
        return hub;
    }

    private static void tab(Activity hub, int i) {
        ((LinearLayout) hub.findViewById(R.id.tab_layout)).getChildAt(i).performClick();
        StartApp.idle();
    }

    @Test
    public void aVisitorIsBannedFromTheNotificationList() throws Exception {
        Activity home = StartApp.home();
        Users.User ann = Users.register("Ann");
        final Users.User bob = Users.register("Bob");
        Users.login(home, ann);
        // Bob's phone reads Ann's page
        Users.social("getOnlinePoiInfoList3", "{\"userId\":" + bob.id + ",\"ids\":\"[{\\\"poiId\\\":" + ann.id + ",\\\"poiResourceType\\\":3}]\"}");
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<NotificationBean> l = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_boobuz");
                return l != null && l.size() == 1;
            }
        }));
        BoobuzFragmentActivity hub = hub(home);
        tab(hub, 4);
        assertTrue(PushTest.shows(hub, bob.nick + " read your page"));
        ListView list = (ListView) hub.findViewById(R.id.notifi_boobuz_list_view);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ban_user_view).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Bob's phone no longer finds Ann
                JsonObject found = Users.travel("searchUser", "{\"userId\":" + bob.id + ",\"key\":\"" + ann.mobile + "\"}");
                return found.getAsJsonArray("results").size() == 0;
            }
        }));
        tab(hub, 5);
        assertTrue(StartApp.texts(hub).toString(), PushTest.shows(hub, bob.nick));
    }
}
