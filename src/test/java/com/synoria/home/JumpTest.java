/*
 * Robolectric tests for entering this app from a sibling app with a JSON jump request, and for
 * leaving to siblings. jumpIn builds a launch intent for Synoria with isStartApp and the
 * Gson-serialised AppJumpInfoBean under jumpInfo and launches it through StartApp. If the first
 * activity is not the target, it waits for a further recorded start and returns that one. install
 * registers a launcher ResolveInfo so the package manager reports a sibling as installed, and
 * started pops the next recorded start intent. The @After hook clears the static
 * SynoriaApplication.jumpInfoBean, so one test's jump cannot reach the next test.
 */
package com.synoria.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.common.beans.AppJumpInfoBean;
import com.google.gson.Gson;
import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.Synoria;
import com.synoria.map.TripMainActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jumps between this app and its sibling apps (A4). */
@RunWith(RobolectricTestRunner.class)
public class JumpTest {

    @After
    public void noJumpLeft() {
        SynoriaApplication.jumpInfoBean = null;
    }

    /** The sibling is installed: its launcher activity answers the launch intent. */
    private static void install(String packageName) {
        // Only a query for this launcher intent, limited to the package, resolves to the fake
        // entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The activity name is built from the package name; the tests read only the package of the
        // started component.
        info.activityInfo.name = packageName + ".Start";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, info);
    }

    /** This app launched by a sibling with the jump it asks for; returns the screen the jump opens. */
    private static Activity jumpIn(AppJumpInfoBean jump, Class<?> target) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), Synoria.class.getName())
                .putExtra("isStartApp", true).putExtra("jumpInfo", new Gson().toJson(jump));
        Activity reached = StartApp.launch(intent);
        // If the launch already reached the target, there is nothing to wait for.
        if (target.isInstance(reached))
            return reached;
        // the engine answers on its own thread: the page may open a little later
        StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the start in the queue, so StartApp.next can still take it
                // afterwards.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return StartApp.next();
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // and null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aSiblingsJumpOpensTheNamedListAndBackReturnsToTheSibling() throws Exception {
        install("com.synoria.booking");
        AppJumpInfoBean jump = new AppJumpInfoBean();
        jump.setAction("click_rec_show_more_jump");
        // With this action, load-more type 6 is expected to open the hotel list, and fx and fy are
        // expected to become the position read through CTopWnd.GetPosition.
        jump.setLoadMoreType(6);
        jump.setFx(123.5f);
        jump.setFy(45.25f);
        jump.setFromPackageName("com.synoria.booking");
        Activity hotels = jumpIn(jump, HotelFragmentActivity.class);
        assertEquals(HotelFragmentActivity.class, hotels.getClass());
        assertEquals(123.5f, CTopWnd.GetPosition().x, 0.001);
        assertEquals(45.25f, CTopWnd.GetPosition().y, 0.001);

        // Back on the hotel list must start the sibling's launcher that install registered, finish
        // the list and clear the stored jump.
        hotels.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = started();
        assertEquals("com.synoria.booking", back.getComponent().getPackageName());
        assertTrue(hotels.isFinishing());
        assertNull(SynoriaApplication.jumpInfoBean);
    }

    @Test
    public void jumpsToAPlaceAndToTheHelicopterViewOpenTheMap() throws Exception {
        AppJumpInfoBean jump = new AppJumpInfoBean();
        jump.setAction("click_rec_poi_jump");
        jump.setM_sStaticName("Sainte-Chapelle");
        jump.setLat(48855400L);
        jump.setLng(2345000L);
        Activity card = jumpIn(jump, MapActivity.class);
        // A place jump opens MapActivity with the search_result action and a pager holding exactly
        // one card.
        assertEquals("search_result", card.getIntent().getAction());
        ViewPager cards = (ViewPager) card.findViewById(R.id.map_poi_pager);
        assertEquals(1, cards.getAdapter().getCount());
        // the engine knows no place of that name here: it is shown as a tour point
        assertEquals(802, ((InfoBarItem) card.getIntent().getSerializableExtra("InfoBarItem")).m_OrigPoitype);

        jump = new AppJumpInfoBean();
        jump.setAction("click_trip_helicopter_jump");
        Activity heli = jumpIn(jump, MapActivity.class);
        // The helicopter jump is marked by the isHelicopter extra and by the title text shown on
        // the map.
        assertTrue(heli.getIntent().getBooleanExtra("isHelicopter", false));
        assertTrue(StartApp.texts(heli).contains(heli.getString(com.common.utils.R.string.sHelicopterSightseeing)));
    }

    @Test
    public void aJumpWithoutAnActionLeavesTheAppOnItsHomeScreen() throws Exception {
        StartApp.home();
        AppJumpInfoBean jump = new AppJumpInfoBean();
        jump.setFromPackageName("com.synoria.booking");
        Activity reached = StartApp.launch(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), Synoria.class.getName())
                .putExtra("isStartApp", true).putExtra("jumpInfo", new Gson().toJson(jump)));
        // Without an action, the launch still ends on TripMainActivity, the screen StartApp.home
        // opened first.
        assertEquals(TripMainActivity.class, reached.getClass());
    }

    private static void swipe(Activity home, float fromX, float toX) {
        // Down and up share the down time t; the up comes 100 ms later and 20 px lower, so calls
        // differ only in horizontal distance.
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 320, 0));
    }

    @Test
    public void outgoingJumpsStartTheSiblingOrItsMarketPage() throws Exception {
        Activity home = StartApp.home();
        // This drains any start already recorded, so the next call sees only the swipe's intent.
        started();
        // a long swipe to the left: the social app, not installed
        swipe(home, 250, 20);
        // Swiping 230 px left with the social app not installed is expected to give a VIEW intent
        // for its store page.
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.synoria.buz", market.getDataString());
        // a short one does nothing
        swipe(home, 250, 200);
        // A 50 px swipe is too short, so no start is recorded.
        assertNull(started());

        install("com.synoria.booking");
        swipe(home, 250, 600);
        // A 350 px swipe to the right reaches booking, which install made resolvable, so a MAIN
        // intent into that package is expected.
        Intent booking = started();
        assertEquals("com.synoria.booking", booking.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, booking.getAction());

        // the drawer's switch to the map app, not installed
        home.findViewById(R.id.img_switch_to_map).performClick();
        // The map app is not installed either, so the switch yields its store page.
        assertEquals("market://details?id=com.synoria.worldlist", started().getDataString());
    }
}
