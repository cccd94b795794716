/*
 * Robolectric tests that start the app's home screen through StartApp and drive it with clicks,
 * key events and simulated network changes, checking which activity each tap starts and what
 * extras or text that activity carries. The open helper clicks a view, calls StartApp.idle, takes
 * the next started activity from StartApp.next, asserts its class and finishes it, so many calls
 * can run against one home activity. frame idles and draws the decor view so the drawer's slide
 * has run before its state is asserted. The statistics test reads both the app database and the
 * BackendServer singleton, and compares against a count taken before its own network changes.
 */
package com.synoria.home;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.common.file.FileUtil;
import com.google.gson.Gson;
import com.synoria.StartApp;
import com.synoria.db.DbUtilDao;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.DownloadMoreBoobuzAppActivity;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.LanguageActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.RecomendSearchActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.ShareActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.bean.StaticRecordBean;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.NewMapDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its drawer menu and the usage statistics (A2, A3, A5). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Taps the view and opens the screen it started; checks which one it is. */
    private static Activity open(Activity from, int viewId, Class<?> screen) {
        from.findViewById(viewId).performClick();
        StartApp.idle();
        Activity opened = StartApp.next();
        // The message names the clicked view by its resource entry name, so a failure inside a
        // loop of buttons says which button opened the wrong screen.
        assertEquals(from.getResources().getResourceEntryName(viewId), screen, opened.getClass());
        // Finishing the opened screen keeps later taps from stacking on it; callers still read its
        // intent and texts after this returns.
        opened.finish();
        return opened;
    }

    @Test
    public void homeButtonsOpenTheScreensTheyName() throws Exception {
        Activity home = StartApp.home();
        int[] buttons = {R.id.travel_book_btn, R.id.diy_tour_btn, R.id.sleep_btn, R.id.restaurant_btn, R.id.visit_btn, R.id.shopping_btn};
        // The two arrays pair by index: buttons[i] must open screens[i], so a new button needs its
        // screen at the same position.
        Class<?>[] screens = {TravelBookFragmentActivity.class, TripFragmentActivity.class, HotelFragmentActivity.class,
                EatFragmentActivity.class, AttractionFragmentActivity.class, CouponFragmentActivity.class};
        for (int i = 0; i < buttons.length; i++)
            open(home, buttons[i], screens[i]);
        Activity trips = open(home, R.id.my_trip_btn, PlaceBrandNearbyActivity.class);
        // My trip and helicopter open general screens (PlaceBrandNearbyActivity, MapActivity), so
        // the test tells them apart by the title text each one shows.
        assertTrue(StartApp.texts(trips).contains(home.getString(com.common.utils.R.string.sMyTrip)));
        Activity heli = open(home, R.id.sightseeing_btn, MapActivity.class);
        assertTrue(StartApp.texts(heli).contains(home.getString(com.common.utils.R.string.sHelicopterSightseeing)));
        Activity search = open(home, com.common.utils.R.id.search_textview, RecomendSearchActivity.class);
        // Default 0 makes a missing searchMode extra fail the check for 1.
        assertEquals(1, search.getIntent().getIntExtra("searchMode", 0));
        Activity map = open(home, com.common.utils.R.id.map_img, MapActivity.class);
        assertTrue(StartApp.texts(map).contains(home.getString(com.common.utils.R.string.sMap)));
        open(home, com.common.utils.R.id.ll_select_city, SearchActivity.class);
        // open has already finished the picker without any choice made in it, so currState must
        // reach 6 from the tap or the picker's start alone.
        assertEquals("the city picker sets the map centre", 6, SynoriaApplication.currState);
    }

    @Test
    public void placeListsTappedBeforeTheirFirstResultsStayOpen() throws Exception {
        StartApp.home();
        // the engine is still busy when the taps come
        final java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        // The posted Runnable waits on the latch and holds this handler's thread, so work posted
        // to it afterwards stays queued while the lists are built and tapped.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            }
        });
        try {
            for (Class<? extends Activity> screen : java.util.Arrays.asList(EatFragmentActivity.class, AttractionFragmentActivity.class,
                    CouponFragmentActivity.class, HotelFragmentActivity.class)) {
                // Each list screen is built directly through Robolectric rather than from home,
                // and its map and search views are tapped before any queued result could arrive.
                Activity list = org.robolectric.Robolectric.buildActivity(screen).setup().get();
                list.findViewById(R.id.layout_map).performClick();
                list.findViewById(R.id.search_textview).performClick();
                // isFinishing false shows that neither tap closed the screen while its data was
                // missing; the class name in the message identifies the list that failed.
                assertFalse(screen.getSimpleName(), list.isFinishing());
            }
        } finally {
            // Releasing the latch in finally frees the blocked handler even when an assertion
            // fails, so later tests don't find it stuck.
            busy.countDown();
        }
    }

    /** Lets the screen's animations run to their end and draws a frame (the drawer slides while drawn). */
    private static void frame(Activity activity) {
        // Idle-and-draw runs twice, so work scheduled by the first draw also runs and gets drawn.
        for (int i = 0; i < 2; i++) {
            StartApp.idle();
            android.view.View root = activity.getWindow().getDecorView();
            // Math.max(1, ...) keeps the bitmap at least 1×1, because createBitmap rejects a zero
            // width or height, which a view that is not yet laid out reports.
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                    Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndItsHeaderOpensLogin() throws Exception {
        Activity home = StartApp.home();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // isDrawerVisible is false only when no part of the drawer shows, while isDrawerOpen below
        // needs it fully open, so the pair checks both ends of the slide.
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
        home.findViewById(com.common.utils.R.id.btnMenuView).performClick();
        frame(home);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // every entry shows its name from the start
        int[] names = {R.id.trip_map_download_tv, R.id.trip_helicopter_tv, R.id.trip_my_trip_tv, R.id.trip_travelbook_tv,
                R.id.trip_diytour_tv, R.id.trip_sleep_tv, R.id.trip_eat_tv, R.id.trip_visit_tv, R.id.trip_shop_tv, R.id.trip_question_tv,
                R.id.trip_language_tv, R.id.trip_download_more_app_tv, R.id.trip_share_and_update_tv, R.id.trip_set_tv};
        for (int name : names)
            assertFalse(home.getResources().getResourceEntryName(name), ((TextView) home.findViewById(name)).getText().toString().isEmpty());
        assertEquals(home.getString(com.common.utils.R.string.sMapDownload), ((TextView) home.findViewById(R.id.trip_map_download_tv)).getText().toString());

        Activity login = open(home, R.id.top_view, GuideLoginActivity.class);
        // A default of -1 makes a missing showPos extra fail the check for 0.
        assertEquals(0, login.getIntent().getIntExtra("showPos", -1));
        // the call centre needs a signed-in user
        Activity ask = open(home, R.id.trip_question_view, GuideLoginActivity.class);
        // The question entry also reaches GuideLoginActivity, but with finish true, which tells it
        // apart from the header's login.
        assertTrue(ask.getIntent().getBooleanExtra("finish", false));
        int[] entries = {R.id.trip_map_download_view, R.id.trip_my_trip_view, R.id.trip_travelbook_view, R.id.trip_diytour_view,
                R.id.trip_sleep_view, R.id.trip_eat_view, R.id.trip_visit_view, R.id.trip_shop_view, R.id.trip_language_view,
                R.id.trip_download_more_app_view, R.id.trip_share_and_update_view};
        // Paired by index with entries, as with the home buttons.
        Class<?>[] screens = {NewMapDownloadActivity.class, PlaceBrandNearbyActivity.class, TravelBookFragmentActivity.class,
                TripFragmentActivity.class, HotelFragmentActivity.class, EatFragmentActivity.class, AttractionFragmentActivity.class,
                CouponFragmentActivity.class, LanguageActivity.class, DownloadMoreBoobuzAppActivity.class, ShareActivity.class};
        for (int i = 0; i < entries.length; i++)
            open(home, entries[i], screens[i]);
        Activity heli = open(home, R.id.trip_helicopter_view, MapActivity.class);
        assertEquals(1, heli.getIntent().getIntExtra("fromMenuView", 0));
        Activity qr = open(home, R.id.imageview_qr, QrPreviewActivity.class);
        // The QR screen must get the current user id from SettingUtil as a long extra; -1 stands
        // for a missing extra.
        assertEquals(SettingUtil.getInstance().getUserId(), qr.getIntent().getLongExtra("userId", -1));

        // back closes the open drawer first
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // The back key goes straight to onKeyDown, and frame then lets the closing slide finish
        // before isDrawerVisible is checked.
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        frame(home);
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
        // Home still running proves this back press was spent on closing the drawer.
        assertFalse(home.isFinishing());
    }

    @Test
    public void backOnHomeAsksBeforeTheAppCloses() throws Exception {
        Activity home = StartApp.home();
        // Both halves of the press are sent, so back handling on either key down or key up is
        // covered.
        home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        StartApp.idle();
        // The dialog must be showing after idling while home is not finishing: the press asks
        // instead of closing.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aSiblingAppsLanguageIsTakenOverWhenHomeComesBack() throws Exception {
        Activity home = StartApp.home();
        FileUtil.writeString("2", "language");
        // onResume is called directly, without a pause first; the assertions expect it to take
        // over the value just written to the language file.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals(2, SettingUtil.getInstance().getLanguage());
        // Setting 2 and the French locale are expected together once home resumes.
        assertEquals("fr", home.getResources().getConfiguration().locale.getLanguage());
    }

    /** The usage records kept in the app's database, as JSON. */
    private static String stored() throws Exception {
        // Serialising every StaticRecordBean row to JSON lets the test search the records for a
        // module id or a field name as a substring.
        return new Gson().toJson(DbUtilDao.getDb().findAll(StaticRecordBean.class));
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        // The shadow's active network becomes a connected network of the given type, and the
        // broadcast then prompts receivers listening for connectivity changes to read it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void usageIsRecordedAndSentToTheStatisticsServiceOverWifi() throws Exception {
        Activity home = StartApp.home();
        home.findViewById(R.id.sleep_btn).performClick();
        StartApp.idle();
        // The tap on the sleep button must store a record holding this module id.
        assertTrue(stored().contains("100003006"));
        // Counting first keeps statistics sent by earlier activity out of the comparison.
        final int sentBefore = BackendServer.instance().statistics().size();

        // on the mobile network the records wait
        network(ConnectivityManager.TYPE_MOBILE);
        // The sleep leaves room for a background upload before the check; an unchanged count with
        // the record still stored shows that nothing went out on the mobile network.
        Thread.sleep(500);
        StartApp.idle();
        assertEquals(sentBefore, BackendServer.instance().statistics().size());
        assertTrue(stored().contains("100003006"));

        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both must hold: a new statistic has arrived, and no stored record has a moduleId
                // field, so the uploaded records are gone from the database.
                return BackendServer.instance().statistics().size() > sentBefore && !stored().contains("moduleId");
            }
        }));
        assertTrue(BackendServer.instance().statistics().toString().contains("\"moduleId\":100003006"));
        // The first entry after the snapshot must be an addRecords call.
        assertEquals("addRecords", BackendServer.instance().statistics().get(sentBefore).get("method").getAsString());
    }
}
