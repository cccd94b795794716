/*
 * Checks route planning from a place card: routeFromHome opens the map on one place at (4000,
 * 5000) and taps its route button. Engine.routes collects "transport poiId" for each CalculatePath
 * and "subway routeIndex clickPosition" for each station pick. GetPathDistance and GetPathTime
 * answer 2400 and 600 once any route was asked. IsPathCalcSupported answers Engine.routable, so a
 * test sets it before or after routeFromHome to get the supported or unsupported branch. Each
 * option change is checked three ways: SettingUtil for what the app keeps, mPathOptions through
 * Engine.state for what the engine got, and new routes for a recalculation.
 */
package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.db.OperDb;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.services.LocationService;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.UnitConvert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route planning and guidance on the map screen, its options, public transport modes and the subway (B5-B8). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class)
public class RouteTest {

    @Before
    public void engine() {
        // Each test starts with no stations, no guidance, routable false and an empty routes list.
        Engine.reset();
    }

    /** Home, then the card of a place on the map (as a recommended row of home opens it), then its route button. */
    private static MapActivity routeFromHome(String name, int poiId) throws Exception {
        Activity home = StartApp.home();
        InfoBarItem place = Engine.place(name, poiId, 0, 4000, 5000);
        // A one-place list with that place picked at index 0.
        SearchLogic.getInstance().clickItemShowFullPoiInfo(home, new ArrayList<InfoBarItem>(Arrays.asList(place)), place, 1, 0);
        MapActivity map = (MapActivity) StartApp.next();
        // Taps the route button; when routable is false this only shows the not-supported toast.
        map.findViewById(R.id.layout_navigation).performClick();
        Engine.idle();
        return map;
    }

    private static int pathOption(int transport, int option) throws Exception {
        // mPathOptions is keyed "transport:option"; -1 means the engine got no value for that key.
        Integer value = ((Map<String, Integer>) Engine.state("mPathOptions")).get(transport + ":" + option);
        return value == null ? -1 : value;
    }

    /** Taps a row of the option list, then a choice of the dialog it opens. */
    private static void choose(ListView rows, int row, int choice) {
        // The row click must open its dialog at once, or the latest dialog is an older one; its
        // list is the first ListView in the dialog's window.
        rows.performItemClick(rows.getChildAt(row), row, row);
        Engine.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, choice, choice);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCardPlaceIsRoutedAndGuidanceSwitchesTheMapToNavigation() throws Exception {
        MapActivity map = routeFromHome("Louvre", 31);
        // routable is still false, so the not-supported toast shows and no route view opens.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.common.utils.R.string.sPathCalNotSupprt), ShadowToast.getTextOfLatestToast());
        assertFalse(map.findViewById(R.id.map_route_view).isShown());

        Engine.routable = true;
        // Now supported, the same tap asks for a route of transport 0 to poiId 31.
        map.findViewById(R.id.layout_navigation).performClick();
        Engine.idle();
        assertTrue(map.findViewById(R.id.map_route_view).isShown());
        assertEquals("Louvre", text(map, R.id.map_route_target));
        assertEquals(Arrays.asList("0 31"), Engine.routes);
        // Engine's 2400 and 600, formatted by UnitConvert and joined by two spaces.
        String length = UnitConvert.ChangeUnit(2400) + "  " + UnitConvert.CalRemainTime(600);
        assertEquals(length, text(map, R.id.map_route_info));

        // a route for walking is asked for the same place
        map.findViewById(R.id.walking).performClick();
        // Walking asks transport 1 for poiId 31; car is then picked again for guidance.
        Engine.idle();
        assertEquals(Arrays.asList("0 31", "1 31"), Engine.routes);
        map.findViewById(R.id.rl_car).performClick();
        Engine.idle();

        // Start turns the button into sCancel and sets the guidance view state: mode 1, compass 0,
        // style 1, centre at 0.86 of the height, recalculation allowed.
        map.findViewById(R.id.map_route_start).performClick();
        Engine.idle();
        assertEquals(map.getString(com.common.utils.R.string.sCancel), text(map, R.id.map_route_start));
        assertEquals(1, Engine.state("mMode"));
        assertEquals(0, Engine.state("mCompassMode"));
        assertEquals(1, CTopWnd.GetPosStyle());
        assertEquals(0.86f, (Float) Engine.state("mCenterRatioY"), 0.001);
        assertEquals(true, Engine.state("mRecalculateAllowed"));

        // each new position moves the guidance on
        Engine.guidance = new GuidanceInfoBean();
        Engine.guidance.nRemainDis = 1500;
        Engine.guidance.nRemainTime = 300;
        // A position broadcast makes the screen read GetGuidanceInfo, so the info shows 1500 and
        // 300 in place of 2400 and 600.
        map.sendBroadcast(new Intent(LocationService.ACTION_POSITION));
        Engine.idle();
        assertEquals(UnitConvert.ChangeUnit(1500) + "  " + UnitConvert.CalRemainTime(300),
                text(map, R.id.map_route_info));

        // The second tap stops guidance and reverses each value: mode 0, compass 1, style 2,
        // centre 0.5, no recalculation.
        map.findViewById(R.id.map_route_start).performClick();
        Engine.idle();
        assertEquals(0, Engine.state("mMode"));
        assertEquals(1, Engine.state("mCompassMode"));
        assertEquals(2, CTopWnd.GetPosStyle());
        assertEquals(0.5f, (Float) Engine.state("mCenterRatioY"), 0.001);
        assertEquals(false, Engine.state("mRecalculateAllowed"));

        // back leaves the route for the place's card
        map.findViewById(R.id.btnBack).performClick();
        // The route view hides and the card panel shows again.
        assertFalse(map.findViewById(R.id.map_route_view).isShown());
        assertTrue(map.findViewById(R.id.map_poi_panel).isShown());
    }

    @Test
    public void routeOptionsAreKeptSentToTheEngineAndRecalculateTheRoute() throws Exception {
        // Set before routeFromHome, so "0 32" is asked once right away.
        Engine.routable = true;
        MapActivity map = routeFromHome("Orsay", 32);
        map.findViewById(R.id.map_route_option).performClick();
        Activity options = StartApp.next();
        assertTrue(StartApp.texts(options).contains(options.getString(com.common.utils.R.string.sCarPathOption)));
        // leaving unchanged asks for no new route
        options.findViewById(R.id.btnBack).performClick();
        Engine.idle();
        // Leaving the options unchanged keeps "0 32" at one.
        assertEquals(1, Collections.frequency(Engine.routes, "0 32"));

        map.findViewById(R.id.map_route_option).performClick();
        options = StartApp.next();
        ListView rows = (ListView) options.findViewById(R.id.gridview_1);
        // Row 0 takes choice 0, row 6 takes choice 1.
        choose(rows, 0, 0);
        choose(rows, 6, 1);
        Engine.idle();
        // PATHOPT_EXPRESS is kept as 0, not the default of 1 passed to the getter.
        assertEquals(0, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_EXPRESS", 1));
        assertTrue(StartApp.texts(options).contains(options.getString(com.common.utils.R.string.sShortestPath)));
        // The engine got 0 for key "1:203", and preference 8 is 0.
        assertEquals(0, pathOption(1, 203));
        assertEquals(0, CTopWnd.getPrefValue(8));
        // Leaving after a change asks for the route again: "0 32" is now counted twice.
        options.findViewById(R.id.btnBack).performClick();
        Engine.idle();
        // (screens of earlier tests still listen: only the routes to this place count)
        assertEquals(2, Collections.frequency(Engine.routes, "0 32"));

        // walking: the second choice is kept as 1 and sent as 0
        map.findViewById(R.id.walking).performClick();
        map.findViewById(R.id.map_route_option).performClick();
        options = StartApp.next();
        assertTrue(StartApp.texts(options).contains(options.getString(com.common.utils.R.string.sPedstrianOption)));
        options.findViewById(R.id.walk_rel_2).performClick();
        Engine.idle();
        assertEquals(1, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PEDESTRIAN", 0));
        // Sent under transport key 2, option 219.
        assertEquals(0, pathOption(2, 219));
    }

    @Test
    public void publicTransportModesKeepAtLeastOneAndRedrawTheRoute() throws Exception {
        Engine.routable = true;
        MapActivity map = routeFromHome("Opera", 33);
        // Bus asks a route of transport 4 for poiId 33.
        map.findViewById(R.id.rl_bus).performClick();
        Engine.idle();
        map.findViewById(R.id.map_route_option).performClick();
        Activity modes = StartApp.next();
        // Back, the title, then the modes Train, Metro, Tram and Bus, in that order.
        assertEquals(Arrays.asList("Back", modes.getString(com.common.utils.R.string.sTransportSelect), "Train", "Metro", "Tram", "Bus"),
                StartApp.texts(modes));
        ListView rows = (ListView) modes.findViewById(R.id.transport_listview);
        // Taps each of the first four rows once.
        for (int i = 0; i < 4; i++)
            rows.performItemClick(rows.getChildAt(i), i, i);
        Engine.idle();
        // the last mode left stays on
        assertEquals(modes.getString(com.common.utils.R.string.sTransportSelectTip), ShadowToast.getTextOfLatestToast());
        // Afterwards Metro is kept as 1 and Bus as 0.
        assertEquals(1, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PUB_MRTRO", 0));
        assertEquals(0, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PUB_BUS", 0));
        // The engine got 0 for options 304, 301 and 302 under transport 5, and nothing for 303.
        assertEquals(0, pathOption(5, 304));
        assertEquals(0, pathOption(5, 301));
        assertEquals(0, pathOption(5, 302));
        assertEquals(-1, pathOption(5, 303));
        // Toggling modes asks no new route: "4 33" appears once, and twice only after leaving the
        // screen.
        assertEquals(1, Collections.frequency(Engine.routes, "4 33"));
        modes.findViewById(R.id.btnBack).performClick();
        Engine.idle();
        assertEquals(2, Collections.frequency(Engine.routes, "4 33"));
    }

    /**
     * Saves a station taken in the map package city, stamped with time, through
     * updateOrSaveSubway.
     */
    private static void history(int city, int station, String name, long time) {
        SubwayHistoryBean bean = new SubwayHistoryBean();
        bean.setStationId(station);
        bean.setSubwayName(name);
        bean.setMapPackageId(city);
        bean.setRecordTime(time);
        OperDb.getInstance().updateOrSaveSubway(bean);
    }

    /**
     * The names of the history rows, in the adapter's order.
     */
    private static List<String> shown(ListView history) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < history.getAdapter().getCount(); i++)
            names.add(((SubwayHistoryBean) history.getAdapter().getItem(i)).getSubwayName());
        return names;
    }

    @Test
    public void subwayStationsComeFromTheCitysMapAndAreKeptInItsHistoryAndSlots() throws Exception {
        Engine.routable = true;
        MapActivity map = routeFromHome("Nation", 34);
        // No city map is the centre package yet, so the subway button only shows sNoFunctionTip
        // and opens no screen.
        map.findViewById(R.id.rl_subway).performClick();
        assertEquals(map.getString(com.common.utils.R.string.sNoFunctionTip), ShadowToast.getTextOfLatestToast());
        assertNull(StartApp.next());

        // the city's map is installed, with its stations; one was taken before, one in another city
        int city = 7000 + (int) (System.nanoTime() % 1000);
        // The engine reports this package under the map centre, and CTopWnd is told it is
        // installed.
        Engine.centrePackage = city;
        CTopWnd.AddRemovePackage(city, true);
        Engine.stations.add(Engine.station(501, "Chatelet"));
        Engine.stations.add(Engine.station(502, "Bastille"));
        // Odeon (503) is taken in this city at time 1000, Opera (504) in the next package at 2000.
        history(city, 503, "Odeon", 1000);
        history(city + 1, 504, "Opera", 2000);
        map.findViewById(R.id.rl_subway).performClick();
        Activity subway = StartApp.next();
        Engine.idle();
        ListView list = (ListView) subway.findViewById(R.id.station_listview);
        // The list has 3 rows with the engine's two stations.
        assertEquals(3, list.getAdapter().getCount());
        // The history lists only Odeon; Opera belongs to another package.
        assertEquals(Arrays.asList("Odeon"), shown((ListView) subway.findViewById(R.id.subway_history_listview)));
        // Position 2 is Bastille, picked on route 1; the pick closes the station screen.
        list.performItemClick(null, 2, 2);
        Engine.idle();
        assertTrue(subway.isFinishing());
        assertTrue(Engine.routes.contains("subway 1 502"));

        // the option button opens the stations again: newest first; one taken again moves up, once
        map.findViewById(R.id.map_route_option).performClick();
        subway = StartApp.next();
        Engine.idle();
        ListView history = (ListView) subway.findViewById(R.id.subway_history_listview);
        // Bastille, taken last, comes first.
        assertEquals(Arrays.asList("Bastille", "Odeon"), shown(history));
        // Taking Odeon again routes to 503, moves Odeon to the top and leaves two rows: the row is
        // updated, not added.
        history.performItemClick(null, 1, 1);
        Engine.idle();
        assertTrue(Engine.routes.contains("subway 1 503"));
        assertEquals("Odeon", OperDb.getInstance().getAllSubwayHistorys(city).get(0).getSubwayName());
        assertEquals(2, OperDb.getInstance().getAllSubwayHistorys(city).size());

        // no home station yet: the user is asked, agrees and picks one; then home routes to it
        map.findViewById(R.id.map_route_option).performClick();
        subway = StartApp.next();
        Engine.idle();
        subway.findViewById(R.id.ll_subway_home).performClick();
        // With no home station kept, the home button asks with sPromptNoHome.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(subway.getString(com.common.utils.R.string.sPromptNoHome), shadowOf(ask).getMessage().toString());
        // Agreeing lets the next pick set the home station; the dialog's result is run on the main
        // looper first.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        ((ListView) subway.findViewById(R.id.station_listview)).performItemClick(null, 1, 1);
        Engine.idle();
        assertEquals(subway.getString(com.common.utils.R.string.sSetSuccess), ShadowToast.getTextOfLatestToast());
        assertFalse(subway.isFinishing());
        // Home now routes to 501 and closes the screen; the station is kept as type 2 for this
        // city.
        subway.findViewById(R.id.ll_subway_home).performClick();
        Engine.idle();
        assertTrue(subway.isFinishing());
        assertTrue(Engine.routes.contains("subway 1 501"));
        assertEquals(501, OperDb.getInstance().findCommonSubwayByType(2, city).getStationId());
    }
}
