/*
 * Drives the map screens under Robolectric, with Engine installed as the shadow of CTopWnd, and
 * checks what reached the engine. The engine state checked is its position and position style, and
 * its static view state read by reflection through Engine.state. Each test opens home with
 * StartApp.home, takes each newly opened screen with StartApp.next, and calls Engine.idle after
 * each step that posts work. Only then are the views, toasts and engine state asserted. Engine
 * keeps its answers in static fields, so the @Before method resets them before each test.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.file.FileUtil;
import com.google.gson.Gson;
import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.bean.MPoint;
import com.synoria.db.DbUtilDao;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.services.LocationService;
import com.synoria.services.SynoriaForeService;
import com.synoria.trip.R;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main map screen: own position, places and categories on it, helicopter view, nearby lists, map centre, shared files (B1-B4, B9-B13). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class)
public class MapTest {

    @Before
    public void engine() {
        // Each test starts with routable false, no centre package, no stations, no guidance and a
        // fresh routes list.
        Engine.reset();
    }

    /**
     * Tells which way the map screen opened: sMap from the home map button, the place's name for a
     * card, the category's string for a list.
     */
    private static String title(Activity map) {
        return ((TextView) map.findViewById(R.id.top_bar_title)).getText().toString();
    }

    @Test
    public void theMapFollowsTheOwnPositionFromGps() throws Exception {
        Activity home = StartApp.home();
        home.findViewById(com.common.utils.R.id.map_img).performClick();
        MapActivity map = (MapActivity) StartApp.next();
        assertEquals(map.getString(com.common.utils.R.string.sMap), title(map));
        // the services the app started: the foreground service starts the location service
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The first started service must be the foreground service.
        assertEquals(SynoriaForeService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so each one is built and created by hand, in
        // the order it was started.
        Robolectric.buildService(SynoriaForeService.class, started).create();
        Robolectric.buildService(LocationService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();

        // A GPS fix with the current time, fed through the shadow LocationManager to the listeners
        // registered on it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Engine.idle();
        // The same Mercator conversion gives the map units expected; half a unit of difference is
        // allowed for rounding.
        MPoint expected = MathLib.LatLon2Mercat(48.8584, 2.2945);
        // Style 1 is expected while the map follows the fix; the car position and the map position
        // must both be at it.
        assertEquals(1, CTopWnd.GetPosStyle());
        assertEquals(expected.x, CTopWnd.GetCarPosition().x, 0.5);
        assertEquals(expected.x, CTopWnd.GetPosition().x, 0.5);
        assertEquals(expected.y, CTopWnd.GetPosition().y, 0.5);
    }

    @Test
    public void placesShowAsCardsAndTheMapFollowsTheCardShown() throws Exception {
        Activity home = StartApp.home();
        // Two places: type 902 at x 1100 (the travel book below) and a plain type 0 place at x
        // 1200.
        List<InfoBarItem> places = new ArrayList<InfoBarItem>(Arrays.asList(
                Engine.place("Paris in a day", 41, 902, 1100, 2100), Engine.place("Pont Neuf", 42, 0, 1200, 2200)));
        // Opens the map on both places, with the second one, Pont Neuf, picked.
        SearchLogic.getInstance().clickItemShowFullPoiInfo(home, places, places.get(1), 1, 1);
        MapActivity map = (MapActivity) StartApp.next();
        Engine.idle();
        assertEquals("Pont Neuf", title(map));
        ViewPager cards = (ViewPager) map.findViewById(R.id.map_poi_pager);
        // One card per place; the pager shows the picked card and the map has moved to its x of
        // 1200.
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals(1, cards.getCurrentItem());
        assertEquals(1200f, CTopWnd.GetPosition().x, 0.01);
        // A plain place keeps mode 0.
        assertEquals(0, Engine.state("mMode"));
        // mFlags maps a key to coordinates; key 8 holds the flag at the shown card.
        assertEquals(1200f, ((Map<Integer, float[]>) Engine.state("mFlags")).get(8)[0], 0.01);

        // a travel book is shown in 3D
        cards.setCurrentItem(0);
        // Swiping to card 0 moves the map to x 1100 and switches mMode to 1 for the type 902
        // place.
        Engine.idle();
        assertEquals(1100f, CTopWnd.GetPosition().x, 0.01);
        assertEquals(1, Engine.state("mMode"));

        // back folds the unfolded card first, then leaves the map without the flag
        com.synoria.views.UpAndDownRelativeLayout card = (com.synoria.views.UpAndDownRelativeLayout) map.findViewById(R.id.map_poi_panel);
        // The card opens unfolded; the first back only folds it and the screen stays open.
        assertTrue(card.isShow());
        map.findViewById(R.id.btnBack).performClick();
        assertFalse(card.isShow());
        assertFalse(map.isFinishing());
        // The second back finishes the screen and clears every flag from mFlags.
        map.findViewById(R.id.btnBack).performClick();
        Engine.idle();
        assertTrue(map.isFinishing());
        assertTrue(((Map<?, ?>) Engine.state("mFlags")).isEmpty());
    }

    @Test
    public void aCategoryListShowsItsPlacesOnTheMap() throws Exception {
        Activity home = StartApp.home();
        home.findViewById(com.common.utils.R.id.restaurant_btn).performClick();
        Activity restaurants = StartApp.next();
        // With no places listed, the map button only shows the sNoResult toast and opens no map.
        restaurants.findViewById(R.id.layout_map).performClick();
        Engine.idle();
        assertEquals(restaurants.getString(com.common.utils.R.string.sNoResult), ShadowToast.getTextOfLatestToast());

        // the list screen's map button with the places it lists
        List<RecommendPOIBean> listed = new ArrayList<RecommendPOIBean>();
        // Three rows, Bistro 1 to 3, with ids 51 to 53, type 3003 and points (1001, 2001) to
        // (1003, 2003).
        for (int i = 1; i <= 3; i++) {
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.m_strTitle = "Bistro " + i;
            bean.m_lItemId = 50 + i;
            bean.m_OrigPoitype = 3003;
            bean.m_fPtX = 1000 + i;
            bean.m_fPtY = 2000 + i;
            listed.add(bean);
        }
        MapLogic.showRecommendedPoiOnMap(listed, restaurants, 3003, false);
        // The map screen is started from posted work, so the looper is idled before taking it.
        Engine.idle();
        MapActivity map = (MapActivity) StartApp.next();
        Engine.idle();
        // Title is the category's name; one card per row; the map sits on the first row at x 1001.
        assertEquals(map.getString(com.common.utils.R.string.s3003), title(map));
        assertEquals(3, ((ViewPager) map.findViewById(R.id.map_poi_pager)).getAdapter().getCount());
        assertEquals(1001f, CTopWnd.GetPosition().x, 0.01);
    }

    @Test
    public void helicopterViewFliesWithTheTiltOfThePhone() throws Exception {
        // A gravity sensor is added before the screen opens, so the screen can find one.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gravity);
        Activity home = StartApp.home();
        home.findViewById(com.common.utils.R.id.sightseeing_btn).performClick();
        MapActivity map = (MapActivity) StartApp.next();
        Engine.idle();
        // Helicopter view shows its title, switches to mode 1 and sets position style 2.
        assertTrue(StartApp.texts(map).contains(map.getString(com.common.utils.R.string.sHelicopterSightseeing)));
        assertEquals(1, Engine.state("mMode"));
        assertEquals(2, CTopWnd.GetPosStyle());
        // Level and angle are read before the tilt, so the asserts check only the change.
        float level = CTopWnd.GetLevel();
        float angle = CTopWnd.GetAngle();

        // tilted to the right and forward: it turns and climbs
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                .setValues(new float[]{4f, 6f, 6f}).setTimestamp(1).build());
        Engine.idle();
        // One tilt event turns the angle by 0.01 and raises the level by 0.05, checked to 0.0001.
        assertEquals(angle + 0.01f, CTopWnd.GetAngle(), 0.0001);
        assertEquals(level + 0.05f, CTopWnd.GetLevel(), 0.0001);
        // The info text ends with a distance in metres.
        assertTrue(((TextView) map.findViewById(R.id.map_heli_info)).getText().toString().endsWith(" m"));

        // The landmark button opens MoreLandmarkActivity.
        map.findViewById(R.id.map_heli_landmark).performClick();
        Activity landmarks = StartApp.next();
        assertEquals(MoreLandmarkActivity.class, landmarks.getClass());

        // Back finishes the helicopter screen and puts the position style back to 1.
        map.findViewById(R.id.btnBack).performClick();
        Engine.idle();
        assertTrue(map.isFinishing());
        assertEquals(1, CTopWnd.GetPosStyle());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void nearbyListsAskTheEngineForTheirKindsAndPlaces() throws Exception {
        Activity home = StartApp.home();
        home.findViewById(com.common.utils.R.id.map_img).performClick();
        MapActivity map = (MapActivity) StartApp.next();
        map.findViewById(R.id.map_search_btn).performClick();
        Activity search = StartApp.next();
        Engine.idle();
        List<String> shown = StartApp.texts(search);
        // the kinds of places nearby, in their order
        int sleep = shown.indexOf(search.getString(com.common.utils.R.string.s3002));
        // Greater than 0: found, and not the first text on the screen.
        assertTrue(sleep > 0);
        assertEquals(search.getString(com.common.utils.R.string.s3003), shown.get(sleep + 2));
        assertEquals(search.getString(com.common.utils.R.string.s3001), shown.get(sleep + 4));

        // around a place, as its card's nearby part opens it: nothing in the engine's map data
        map.startActivity(new Intent(map, PlaceNearbyActivity.class).putExtra("infoItem", Engine.place("Pont Neuf", 42, 0, 1200, 2200))
                .putExtra("isPlaceNearby", true));
        // Nothing is put in Engine for this search, so the screen shows its title and the
        // no-result view.
        Activity nearby = StartApp.next();
        Engine.idle();
        assertTrue(StartApp.texts(nearby).contains(nearby.getString(com.common.utils.R.string.sPlaceNearby)));
        assertTrue(nearby.findViewById(R.id.no_result_view).isShown());
    }

    @Test
    public void aCityPickedFromHistoryBecomesTheMapCentre() throws Exception {
        // A history record of category 3 at (4321.5, 8765.25), stamped now, saved before home
        // opens.
        AdressHistoryRecordBean lyon = new Gson().fromJson("{\"sPlaceName\":\"Lyon\",\"simpleName\":\"Lyon\","
                + "\"m_eItemCategory\":3,\"pointx\":4321.5,\"pointy\":8765.25,\"recordTime\":" + System.currentTimeMillis() + "}",
                AdressHistoryRecordBean.class);
        DbUtilDao.getDb().save(lyon);
        Activity home = StartApp.home();
        home.findViewById(com.common.utils.R.id.ll_select_city).performClick();
        Activity search = StartApp.next();
        Engine.idle();
        // The city selector opens the search screen with the sSetLocationTip hint.
        assertEquals(search.getString(com.common.utils.R.string.sSetLocationTip),
                ((EditText) search.findViewById(com.common.utils.R.id.search_edit)).getHint().toString());
        ListView recent = (ListView) search.findViewById(R.id.map_list);
        // Taps the first recent row: the search screen finishes and the map centre moves to Lyon's
        // point.
        recent.getChildAt(0).findViewById(R.id.history_item).performClick();
        Engine.idle();
        assertTrue(search.isFinishing());
        assertEquals(4321.5f, CTopWnd.GetPosition().x, 0.01);
        assertEquals(8765.25f, CTopWnd.GetPosition().y, 0.01);
        // Position style 2, the style the helicopter view also sets.
        assertEquals(2, CTopWnd.GetPosStyle());
    }

    @Test
    public void positionAndLayersAreSharedWithTheSiblingAppsThroughFiles() throws Exception {
        // The position file holds the writing app, x, y and position style, here
        // com.synoria.booking at (12.5, 40.25) with style 2.
        FileUtil.writeString("com.synoria.booking,12.5,40.25,2", "position");
        // The two values land in preferences 7 and 6 in that order: the boobuz state follows 0 and
        // the snapshot state follows 1.
        FileUtil.writeString("0,1", "boobuzMomentOnMap");
        Activity home = StartApp.home();
        assertEquals(12.5f, CTopWnd.GetPosition().x, 0.001);
        assertEquals(40.25f, CTopWnd.GetPosition().y, 0.001);
        assertEquals(0, CTopWnd.getPrefValue(7));
        assertEquals(1, CTopWnd.getPrefValue(6));
        assertFalse(SettingUtil.getInstance().getShowBoobuzState());
        assertTrue(SettingUtil.getInstance().getShowSnapshortState());
        // taken once: marked as read by this app
        assertEquals("com.synoria.trip,com.synoria.booking,12.5,40.25,2", FileUtil.readString("position").toString());

        // leaving home hands the own position on
        CTopWnd.SetPosition(77f, 88f);
        // Pausing home writes com.synoria.trip, x, y and style; Java prints the floats as 77.0 and
        // 88.0.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertEquals("com.synoria.trip,77.0,88.0," + CTopWnd.GetPosStyle(), FileUtil.readString("position").toString());
    }
}
