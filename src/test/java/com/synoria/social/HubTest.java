/*
 * Exercises the people hub against the backend replacement: users come from Users.register, and
 * other phones' actions are played by calling the backend directly through Users.travel and
 * Users.social. Each test starts with Users.freshPhone and stops the services afterwards. hub()
 * builds the hub activity, tab() clicks a tab by position, and page, matches and names read a
 * fragment's list once its rows have arrived. The two CTopWnd shadows replace the map engine's
 * user lookups, so a match's card can open with or without map detail.
 */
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
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.db.DbUtilDao;
import com.synoria.map.MapActivity;
import com.synoria.map.fragments.FollowersFragment;
import com.synoria.map.fragments.MyMatchFragment;
import com.synoria.bean.LikeRecordBean;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import static org.robolectric.Shadows.shadowOf;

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
        // Built directly over the given activity rather than through a click, then idled so its
        // fragments load their first data.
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
        // The long click goes straight to the listener with child 0, Bob's row; ban_user_view in
        // the dialog that opens bans him.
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
        // Tab 5 must then list Bob, and the texts on screen become the failure message.
        assertTrue(StartApp.texts(hub).toString(), PushTest.shows(hub, bob.nick));
    }

    /** A user the engine has no detail for: only the card's item names the user. */
    @Implements(CTopWnd.class)
    public static class UserWithoutDetail {
        @Implementation
        public static SearchResultItem GetBoobuzInfoByUserId(long id) {
            // Hands back only UserOnMap's named item; GetPoiDetailById is not shadowed in this
            // class.
            return UserOnMap.GetBoobuzInfoByUserId(id);
        }
    }

    @Test
    @Config(shadows = UserWithoutDetail.class)
    public void aMatchsCardWithoutMapDetailTakesTheLikeBack() throws Exception {
        Activity home = StartApp.home();
        final Users.User ann = Users.register("Ann");
        final Users.User bob = Users.register("Bob");
        likeAndTakeBack(matchCard(home, ann, bob), bob);
    }

    /** The map data of the users on the map (the engine reads them from its data): the card's user and its profile. */
    @Implements(CTopWnd.class)
    public static class UserOnMap {
        /**
         * Set by the test before the card opens, because the shadow's methods are static and
         * cannot receive it any other way.
         */
        static long userId;

        @Implementation
        public static POIDetailInfoBean GetPoiDetailById(int poiId, float x, float y, int type, int origPoiType, long onlinePoiId, int nextPoiId) {
            // Whatever the arguments, every POI lookup gives a bean with the stored user id and
            // profile type 1.
            POIDetailInfoBean bean = new POIDetailInfoBean();
            bean.m_lBoobuzUserId = userId;
            bean.m_nBoobuzProfileType = 1;
            return bean;
        }

        @Implementation
        public static SearchResultItem GetBoobuzInfoByUserId(long id) {
            SearchResultItem item = new SearchResultItem();
            item.m_strResultText = "user " + id;
            return item;
        }
    }

    @Test
    public void theBlankRowUnderTheMatchesOpensNothing() throws Exception {
        Activity home = StartApp.home();
        Users.User ann = Users.register("Ann");
        Users.User bob = Users.register("Bob");
        BoobuzFragmentActivity hub = matchesTab(home, ann, bob);
        ListView matches = matches(hub);
        // The last position is the blank row under the matches; clicking it must leave the hub
        // showing Bob's list.
        matches.performItemClick(null, matches.getCount() - 1, 0);
        assertTrue(PushTest.shows(hub, bob.nick));
    }

    private static boolean follows(Users.User who, Users.User whom) throws Exception {
        // Matching "id":N followed by a comma keeps id 1 from matching id 12.
        return Users.travel("getMyFollowers", "{\"userId\":" + who.id + "}").toString().contains("\"id\":" + whom.id + ",");
    }

    private static int likes(Users.User page) throws Exception {
        // Unlike the notification test, ids here is a plain array of ids with userId 0; likeNum of
        // the first entry is the page's like count.
        return Users.social("getOnlinePoiInfoList3", "{\"userId\":0,\"ids\":\"[" + page.id + "]\"}")
                .getAsJsonArray("infor").get(0).getAsJsonObject().get("likeNum").getAsInt();
    }

    private static int likeRecords() throws Exception {
        java.util.List<LikeRecordBean> all = DbUtilDao.getDb().findAll(LikeRecordBean.class);
        // A null result is counted as zero.
        return all == null ? 0 : all.size();
    }

    /** The matches tab's list once its rows are in (the other tabs, all loaded with it, may show the same people first). */
    private static ListView matches(BoobuzFragmentActivity hub) throws Exception {
        return (ListView) page(hub, MyMatchFragment.class).findViewById(android.R.id.list);
    }

    /** The hub's page of this kind once its list's rows are in. */
    private static android.view.View page(BoobuzFragmentActivity hub, Class<?> kind) throws Exception {
        android.view.View found = null;
        // If several fragments are of the kind, the last one wins; if none is, found stays null
        // and the next line throws.
        for (android.support.v4.app.Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                found = f.getView();
            }
        }
        final ListView list = (ListView) found.findViewById(android.R.id.list);
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows are in once the adapter holds more than the header and footer views.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        }));
        return found;
    }

    /** The names on the rows of a page's list, top to bottom. */
    private static List<String> names(android.view.View page) {
        ListView list = (ListView) page.findViewById(android.R.id.list);
        List<String> out = new java.util.ArrayList<String>();
        // Runs from the first row after the headers to just before the footers; with 1 header, 2
        // rows and 1 footer, count is 4 and i takes 1 and 2.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add(((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.map_item_title)).getText().toString());
        }
        return out;
    }

    @Test
    public void aSortKeepsTheSearchOfTheFollowersAndMatches() throws Exception {
        Activity home = StartApp.home();
        Users.User ann = Users.register("Ann");
        Users.User dan = Users.register("Dan");
        Users.User jan = Users.register("Jan");
        // Dan and Jan each follow Ann and are followed by her, so both are followers and matches.
        for (Users.User u : new Users.User[]{dan, jan}) {
            Users.travel("addAsMyFollower", "{\"userId\":" + ann.id + ",\"followId\":" + u.id + "}");
            Users.travel("addAsMyFollower", "{\"userId\":" + u.id + ",\"followId\":" + ann.id + "}");
        }
        // Jan's phone changes her profile, so she is the most recent
        Users.travel("updateBoobuzGeneralInfor", "{\"userId\":" + jan.id + ",\"city\":\"Paris\"}");
        // matchesTab makes Bob a match too, and the expected lists leave him out, so the key must
        // filter him away.
        BoobuzFragmentActivity hub = matchesTab(home, ann, Users.register("Bob"));
        android.view.View[] pages = {page(hub, FollowersFragment.class), page(hub, MyMatchFragment.class)};
        // the search key "an" comes back to the hub
        shadowOf(hub).callOnActivityResult(0x0C9, Activity.RESULT_OK, new Intent().putExtra("condition", "an"));
        for (int i = 0; i < pages.length; i++) {
            tab(hub, 2 + i);
            pages[i].findViewById(com.common.utils.R.id.layout_sort).performClick();
            // ll_recent in the sort popup orders by the latest change, which puts Jan ahead of
            // Dan.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_recent).performClick();
            StartApp.idle();
            assertEquals("tab " + (2 + i), java.util.Arrays.asList(jan.nick, dan.nick), names(pages[i]));
        }
    }

    /** Ann and Bob follow each other; Ann logs in and opens the hub's matches tab. */
    private static BoobuzFragmentActivity matchesTab(Activity home, Users.User ann, Users.User bob) throws Exception {
        // Both follows are made on the backend before the login, so the hub's first load already
        // shows the match.
        Users.travel("addAsMyFollower", "{\"userId\":" + ann.id + ",\"followId\":" + bob.id + "}");
        Users.travel("addAsMyFollower", "{\"userId\":" + bob.id + ",\"followId\":" + ann.id + "}");
        Users.login(home, ann);
        BoobuzFragmentActivity hub = hub(home);
        tab(hub, 3);
        return hub;
    }

    /** Ann opens Bob's card from her matches. */
    private static Activity matchCard(Activity home, Users.User ann, Users.User bob) throws Exception {
        // Clicks position 1 in the matches list and returns the MapActivity that opens.
        matches(matchesTab(home, ann, bob)).performItemClick(null, 1, 0);
        return Users.opened(MapActivity.class);
    }

    /** Likes the card's page, then takes the like back: the backend's count and the phone's record follow. */
    private static void likeAndTakeBack(Activity map, final Users.User bob) throws Exception {
        // The same view toggles the like; after each click both the backend count and the phone's
        // LikeRecordBean table are polled until they agree.
        map.findViewById(R.id.photo_like_layout).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return likes(bob) == 1 && likeRecords() == 1;
            }
        }));
        map.findViewById(R.id.photo_like_layout).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return likes(bob) == 0 && likeRecords() == 0;
            }
        }));
    }

    @Test
    @Config(shadows = UserOnMap.class)
    public void aMatchsCardUnfollowsFollowsLikesAndUnlikes() throws Exception {
        Activity home = StartApp.home();
        final Users.User ann = Users.register("Ann");
        final Users.User bob = Users.register("Bob");
        // Stored before the card opens, so every detail lookup names Bob.
        UserOnMap.userId = bob.id;
        final Activity map = matchCard(home, ann, bob);
        // unfollow, then follow again: the backend and the app's list of followed people change
        map.findViewById(R.id.layoutFollow).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !follows(ann, bob) && map.getString(com.common.utils.R.string.sUnfollowSuccess)
                        .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }));
        // The second click follows again, and a follower.action.change broadcast must have been
        // sent.
        map.findViewById(R.id.layoutFollow).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean told = false;
                for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    // Any broadcast with that action so far counts; the loop ORs over all of them.
                    told |= "follower.action.change".equals(i.getAction());
                }
                return told && follows(ann, bob);
            }
        }));
        // like the page, then take the like back
        likeAndTakeBack(map, bob);
    }
}
