/*
 * Robolectric tests drive the moments screens and check the result both in the app's local
 * database and on the backend, which they read through Users.social. Each test runs between
 * Users.freshPhone and Users.stopServices. The network helper sets what the shadow
 * ConnectivityManager reports, and ProfileTest reuses it. momentsOf reads a user's moments
 * straight from the server, so assertions check server state and not only the screen. moments
 * opens PhotoFragmentActivity on a chosen tab. The last test replaces one HttpServicesImp method
 * with a shadow so that the moment list gets a refused reply without a server.
 */
package com.synoria.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.synoria.StartApp;
import com.synoria.db.DbUtilDao;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.NewsEditActivity;
import com.synoria.map.PhotoFragmentActivity;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.trip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K8-K10: the moments feeds, a snapshot sent from the moments' notification tab, kept while there is no network. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {

    @Before
    public void phone() throws Exception {
        Users.freshPhone();
    }

    @After
    public void stop() {
        Users.stopServices();
    }

    /**
     * Replaces the network the shadow ConnectivityManager reports as active; type is a
     * ConnectivityManager TYPE_ constant, and connected sets both the detailed state and the
     * coarse state. Setting it sends no broadcast, so a caller whose app must notice the change
     * sends CONNECTIVITY_ACTION itself, as the first test does.
     */
    static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The moments of a user that the backend keeps. */
    private static JsonArray momentsOf(long userId) throws Exception {
        // The users field is a JSON array written inside a string, so for id 7 the body carries
        // users as "[7]"; only the first page of 20 is read, which is enough for the zero or one
        // moments these tests expect.
        return Users.social("getNewMomentsByUserlist", "{\"users\":\"[" + userId + "]\",\"page\":1,\"count\":20}")
                .getAsJsonArray("momentObjs");
    }

    /** The place card's photo entry opens the moments on this tab. */
    private static PhotoFragmentActivity moments(Activity from, int selectPage) {
        // selectPage chooses the tab the screen opens on; setup runs the activity up to resumed
        // before StartApp.idle lets posted work run.
        PhotoFragmentActivity screen = Robolectric.buildActivity(PhotoFragmentActivity.class,
                new Intent(from, PhotoFragmentActivity.class).putExtra("selectPage", selectPage)).setup().get();
        StartApp.idle();
        return screen;
    }

    @Test
    public void aSnapshotWaitsForTheNetworkThenIsPublished() throws Exception {
        Activity home = StartApp.home();
        final Users.User ann = Users.register("Ann");
        Users.login(home, ann);
        // Mobile data is reported as disconnected before the screen opens, so the snapshot sent
        // below has no network.
        network(ConnectivityManager.TYPE_MOBILE, false);
        PhotoFragmentActivity screen = moments(home, 0);
        ((LinearLayout) screen.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        StartApp.idle();
        screen.findViewById(R.id.layout_send_snapshot).performClick();
        Activity edit = StartApp.next();
        assertEquals(NewsEditActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.map_news_content)).setText("Sunset at the harbour");
        edit.findViewById(R.id.map_news_send).performClick();
        StartApp.idle();
        // With no network, the send must leave exactly one SendMomentBean row locally and nothing
        // on the server; the second half expects this queued row to be drained.
        assertEquals(1, DbUtilDao.getDb().findAll(SendMomentBean.class).size());
        assertEquals(0, momentsOf(ann.id).size());

        network(ConnectivityManager.TYPE_WIFI, true);
        // The app sees the switch to Wi-Fi only through this broadcast; the wait needs both the
        // moment on the server and exactly one unread moment notification.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return momentsOf(ann.id).size() == 1 && NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_moment") == 1;
            }
        }));
        assertEquals("Sunset at the harbour", momentsOf(ann.id).get(0).getAsJsonObject().get("content").getAsString());
        // Once the moment is published, the queued row must be gone; a row left behind would fail
        // this count.
        assertEquals(0, DbUtilDao.getDb().findAll(SendMomentBean.class).size());
    }

    @Test
    public void feedsShowFollowedAndPublicMomentsAndTheOwnCanBeDeleted() throws Exception {
        Activity home = StartApp.home();
        final Users.User ann = Users.register("Ann");
        Users.User bob = Users.register("Bob");
        Users.User cid = Users.register("Cid");
        // Ann follows Bob, and nobody follows Cid, so Cid's moment should stay off the friends'
        // tab and appear only on the tab opened at the end.
        Users.travel("addAsMyFollower", "{\"userId\":" + ann.id + ",\"followId\":" + bob.id + "}");
        Users.social("publishMoment", "{\"userId\":" + bob.id + ",\"momentType\":2,\"content\":\"Bob at the lake\",\"posX\":2.35,\"posY\":48.85}");
        Users.social("publishMoment", "{\"userId\":" + cid.id + ",\"momentType\":2,\"content\":\"Cid in the hills\",\"posX\":2.30,\"posY\":48.80}");
        Users.social("publishMoment", "{\"userId\":" + ann.id + ",\"momentType\":2,\"content\":\"Ann on the bridge\",\"posX\":2.33,\"posY\":48.86}");
        Users.login(home, ann);

        PhotoFragmentActivity screen = moments(home, 0);
        // the friends' tab: the own moment and, further down, the one of the user followed
        assertTrue(StartApp.texts(screen).toString(), PushTest.shows(screen, "Ann on the bridge"));
        RecyclerView friends = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // Bob's moment is second in the list, so position 1 is scrolled in before its text can
        // show.
        friends.scrollToPosition(1);
        assertTrue(PushTest.shows(screen, "Bob at the lake"));
        assertTrue(!StartApp.texts(screen).contains("Cid in the hills"));
        // a long press on the own moment offers to delete it
        friends.scrollToPosition(0);
        // Idling after the scroll back lets child 0 be bound to Ann's own row again before it is
        // long-pressed.
        StartApp.idle();
        friends.getChildAt(0).findViewById(R.id.layout_info).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The first dialog entry must carry the delete label; clicking its row deletes on the
        // server, which the poll below checks through momentsOf.
        assertEquals(screen.getString(com.common.utils.R.string.sDeleteMoments), ((TextView) menu.findViewById(R.id.textview_1)).getText().toString());
        menu.findViewById(R.id.layout_item_1).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return momentsOf(ann.id).size() == 0;
            }
        }));
        ((LinearLayout) screen.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
        // Tab index 2 lists Cid's moment even though nobody follows him.
        assertTrue(PushTest.shows(screen, "Cid in the hills"));
    }

    @Test
    @Config(shadows = RefusedMoments.class)
    public void aRefusedMomentListOffersToLoadAgain() throws Exception {
        Activity home = StartApp.home();
        // The view is built with id 42; the RefusedMoments shadow from the Config annotation
        // answers its moment request.
        com.synoria.views.PoiDetailViews.BoobuzMomentView view = new com.synoria.views.PoiDetailViews.BoobuzMomentView(home, 42L);
        StartApp.idle();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Rows are read from the adapter wrapped by LRecyclerViewAdapter; the last row is the one
        // the list appends after its load has been answered.
        java.util.List<com.synoria.map.bean.MomentBean> rows = ((com.synoria.map.adapters.BoobuzMomentAdapter)
                ((com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter()).getDataList();
        assertEquals("the failed row with its reload, not the endless loading row", 3, rows.get(rows.size() - 1).getViewType());
    }

    /** The backend answers the moment list with a code that is no success. */
    @Implements(com.synoria.utils.HttpServicesImp.class)
    public static class RefusedMoments {
        @Implementation
        protected void getNewMomentsByUserlist(String usersJson, long time, int page, int count,
                com.synoria.utils.HttpServicesImp.HttpRequestCallBack2 cb) {
            // Calls the success callback at once with a body whose code is 0, so the view takes
            // its non-success branch; the boolean argument is false.
            cb.onSuccess("{\"code\":0}", false);
        }
    }
}
