package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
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
        Engine.reset();
    }

    /** Home, then the card of a place on the map (as a recommended row of home opens it), then its route button. */
    private static MapActivity routeFromHome(String name, int poiId) throws Exception {
        Activity home = StartApp.home();
        InfoBarItem place = new InfoBarItem();
        place.m_strResultText = place.m_strSimpleName = name;
        place.m_nPoiId = poiId;
        place.m_fx = 4000;
        place.m_fy = 5000;
        SearchLogic.getInstance().clickItemShowFullPoiInfo(home, new ArrayList<InfoBarItem>(Arrays.asList(place)), place, 1, 0);
        MapActivity map = (MapActivity) StartApp.next();
        map.findViewById(R.id.layout_navigation).performClick();
        engineIdle();
        return map;
    }

    /** Lets the engine thread run what the screens posted, then the main looper what it answered. */
    private static void engineIdle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(150);
            StartApp.idle();
        }
    }

    private static int pathOption(int transport, int option) throws Exception {
        Integer value = ((Map<String, Integer>) Engine.state("mPathOptions")).get(transport + ":" + option);
        return value == null ? -1 : value;
    }

    private static void choose(int position) {
        ListView list = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, position, position);
    }

    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aCardPlaceIsRoutedAndGuidanceSwitchesTheMapToNavigation() throws Exception {
        MapActivity map = routeFromHome("Louvre", 31);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.common.utils.R.string.sPathCalNotSupprt), ShadowToast.getTextOfLatestToast());
        assertFalse(map.findViewById(R.id.map_route_view).isShown());

        Engine.routable = true;
        map.findViewById(R.id.layout_navigation).performClick();
        engineIdle();
        assertTrue(map.findViewById(R.id.map_route_view).isShown());
        assertEquals("Louvre", ((TextView) map.findViewById(R.id.map_route_target)).getText().toString());
        assertEquals(Arrays.asList("0 31"), Engine.routes);
        String length = UnitConvert.ChangeUnit(2400) + "  " + UnitConvert.CalRemainTime(600);
        assertEquals(length, ((TextView) map.findViewById(R.id.map_route_info)).getText().toString());

        // a route for walking is asked for the same place
        map.findViewById(R.id.walking).performClick();
        engineIdle();
        assertEquals(Arrays.asList("0 31", "1 31"), Engine.routes);
        map.findViewById(R.id.rl_car).performClick();
        engineIdle();

        map.findViewById(R.id.map_route_start).performClick();
        engineIdle();
        assertEquals(map.getString(com.common.utils.R.string.sCancel), ((TextView) map.findViewById(R.id.map_route_start)).getText().toString());
        assertEquals(1, Engine.state("mMode"));
        assertEquals(0, Engine.state("mCompassMode"));
        assertEquals(1, CTopWnd.GetPosStyle());
        assertEquals(0.86f, (Float) Engine.state("mCenterRatioY"), 0.001);
        assertEquals(true, Engine.state("mRecalculateAllowed"));

        // each new position moves the guidance on
        Engine.guidance = new GuidanceInfoBean();
        Engine.guidance.nRemainDis = 1500;
        Engine.guidance.nRemainTime = 300;
        map.sendBroadcast(new Intent(LocationService.ACTION_POSITION));
        engineIdle();
        assertEquals(UnitConvert.ChangeUnit(1500) + "  " + UnitConvert.CalRemainTime(300),
                ((TextView) map.findViewById(R.id.map_route_info)).getText().toString());

        map.findViewById(R.id.map_route_start).performClick();
        engineIdle();
        assertEquals(0, Engine.state("mMode"));
        assertEquals(1, Engine.state("mCompassMode"));
        assertEquals(2, CTopWnd.GetPosStyle());
        assertEquals(0.5f, (Float) Engine.state("mCenterRatioY"), 0.001);
        assertEquals(false, Engine.state("mRecalculateAllowed"));

        // back leaves the route for the place's card
        map.findViewById(R.id.btnBack).performClick();
        assertFalse(map.findViewById(R.id.map_route_view).isShown());
        assertTrue(map.findViewById(R.id.map_poi_panel).isShown());
    }

    @Test
    public void routeOptionsAreKeptSentToTheEngineAndRecalculateTheRoute() throws Exception {
        Engine.routable = true;
        MapActivity map = routeFromHome("Orsay", 32);
        map.findViewById(R.id.map_route_option).performClick();
        Activity options = StartApp.next();
        assertTrue(StartApp.texts(options).contains(options.getString(com.common.utils.R.string.sCarPathOption)));
        // leaving unchanged asks for no new route
        options.findViewById(R.id.btnBack).performClick();
        engineIdle();
        assertEquals(1, Engine.routes.size());

        map.findViewById(R.id.map_route_option).performClick();
        options = StartApp.next();
        ListView rows = (ListView) options.findViewById(R.id.gridview_1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        choose(0);
        rows.performItemClick(rows.getChildAt(6), 6, 6);
        choose(1);
        engineIdle();
        assertEquals(0, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_EXPRESS", 1));
        assertTrue(StartApp.texts(options).contains(options.getString(com.common.utils.R.string.sShortestPath)));
        assertEquals(0, pathOption(1, 203));
        assertEquals(0, CTopWnd.getPrefValue(8));
        options.findViewById(R.id.btnBack).performClick();
        engineIdle();
        assertEquals(Arrays.asList("0 32", "0 32"), Engine.routes);

        // motorbike options are kept apart from the car's and go to the engine as transport 4
        map.startActivity(new Intent(map, PathCalcOptionActivity.class).putExtra("transport", 3));
        options = StartApp.next();
        assertTrue(StartApp.texts(options).contains(options.getString(com.common.utils.R.string.sMotoPathOption)));
        rows = (ListView) options.findViewById(R.id.gridview_1);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        choose(2);
        engineIdle();
        assertEquals(2, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_HIGHWAY_MOTO", 0));
        assertEquals(0, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_HIGHWAY", 0));
        assertEquals(2, pathOption(4, 204));
        options.finish();

        // walking: the second choice is kept as 1 and sent as 0
        map.findViewById(R.id.walking).performClick();
        map.findViewById(R.id.map_route_option).performClick();
        options = StartApp.next();
        assertTrue(StartApp.texts(options).contains(options.getString(com.common.utils.R.string.sPedstrianOption)));
        options.findViewById(R.id.walk_rel_2).performClick();
        engineIdle();
        assertEquals(1, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PEDESTRIAN", 0));
        assertEquals(0, pathOption(2, 219));
    }

    @Test
    public void publicTransportModesKeepAtLeastOneAndRedrawTheRoute() throws Exception {
        Engine.routable = true;
        MapActivity map = routeFromHome("Opera", 33);
        map.findViewById(R.id.rl_bus).performClick();
        engineIdle();
        map.findViewById(R.id.map_route_option).performClick();
        Activity modes = StartApp.next();
        assertEquals(Arrays.asList("Back", modes.getString(com.common.utils.R.string.sTransportSelect), "Train", "Metro", "Tram", "Bus"),
                StartApp.texts(modes));
        ListView rows = (ListView) modes.findViewById(R.id.transport_listview);
        for (int i = 0; i < 4; i++)
            rows.performItemClick(rows.getChildAt(i), i, i);
        engineIdle();
        // the last mode left stays on
        assertEquals(modes.getString(com.common.utils.R.string.sTransportSelectTip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PUB_MRTRO", 0));
        assertEquals(0, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PUB_BUS", 0));
        assertEquals(0, pathOption(5, 304));
        assertEquals(0, pathOption(5, 301));
        assertEquals(0, pathOption(5, 302));
        assertEquals(-1, pathOption(5, 303));
        int before = Engine.routes.size();
        modes.findViewById(R.id.btnBack).performClick();
        engineIdle();
        assertEquals("4 33", Engine.routes.get(before));
    }

    @Test
    public void subwayStationsComeFromTheMapOfTheCityAndAreKeptInItsHistoryAndSlots() throws Exception {
        Engine.routable = true;
        MapActivity map = routeFromHome("Nation", 34);
        map.findViewById(R.id.rl_subway).performClick();
        assertEquals(map.getString(com.common.utils.R.string.sNoFunctionTip), ShadowToast.getTextOfLatestToast());
        assertNull(StartApp.next());

        Engine.centrePackage = 7000 + (int) (System.nanoTime() % 1000);
        CTopWnd.AddRemovePackage(Engine.centrePackage, true);
        Engine.stations.add(Engine.station(501, "Chatelet"));
        Engine.stations.add(Engine.station(502, "Bastille"));
        map.findViewById(R.id.rl_subway).performClick();
        Activity subway = StartApp.next();
        engineIdle();
        ListView list = (ListView) subway.findViewById(R.id.station_listview);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        engineIdle();
        assertTrue(subway.isFinishing());
        assertTrue(Engine.routes.contains("subway 1 502"));

        // the option button opens the stations again: the picked one is first in the history
        map.findViewById(R.id.map_route_option).performClick();
        subway = StartApp.next();
        engineIdle();
        ListView history = (ListView) subway.findViewById(R.id.subway_history_listview);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("Bastille", ((SubwayHistoryBean) history.getAdapter().getItem(0)).getSubwayName());

        // no home station yet: the user is asked, agrees and picks one
        subway.findViewById(R.id.ll_subway_home).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().equals(subway.getString(com.common.utils.R.string.sPromptNoHome)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list = (ListView) subway.findViewById(R.id.station_listview);
        list.performItemClick(null, 1, 1);
        engineIdle();
        assertEquals(subway.getString(com.common.utils.R.string.sSetSuccess), ShadowToast.getTextOfLatestToast());
        assertFalse(subway.isFinishing());
        subway.findViewById(R.id.ll_subway_home).performClick();
        engineIdle();
        assertTrue(subway.isFinishing());
        assertTrue(Engine.routes.contains("subway 1 501"));
        assertEquals(501, OperDb.getInstance().findCommonSubwayByType(2, Engine.centrePackage).getStationId());
    }

    @Test
    public void subwayHistoryIsPerCityNewestFirstWithoutRepeats() throws Exception {
        int city = 8000 + (int) (System.nanoTime() % 1000);
        SubwayHistoryBean older = new SubwayHistoryBean();
        older.setStationId(601);
        older.setSubwayName("Odeon");
        older.setMapPackageId(city);
        older.setRecordTime(1000);
        OperDb.getInstance().updateOrSaveSubway(older);
        SubwayHistoryBean newer = new SubwayHistoryBean();
        newer.setStationId(602);
        newer.setSubwayName("Cite");
        newer.setMapPackageId(city);
        newer.setRecordTime(2000);
        OperDb.getInstance().updateOrSaveSubway(newer);
        SubwayHistoryBean elsewhere = new SubwayHistoryBean();
        elsewhere.setStationId(601);
        elsewhere.setSubwayName("Odeon");
        elsewhere.setMapPackageId(city + 1);
        elsewhere.setRecordTime(3000);
        OperDb.getInstance().updateOrSaveSubway(elsewhere);

        com.synoria.bean.SubwayCityItemBean bean = new com.synoria.bean.SubwayCityItemBean();
        bean.nCityId = city;
        Activity subway = Robolectric.buildActivity(SubwayListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubwayListActivity.class).putExtra("currSubwayCityBean", bean)).setup().get();
        engineIdle();
        ListView history = (ListView) subway.findViewById(R.id.subway_history_listview);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("Cite", ((SubwayHistoryBean) history.getAdapter().getItem(0)).getSubwayName());
        // taking an older station again moves it to the top, once
        history.performItemClick(null, 1, 1);
        engineIdle();
        List<SubwayHistoryBean> kept = OperDb.getInstance().getAllSubwayHistorys(city);
        assertEquals(2, kept.size());
        assertEquals("Odeon", kept.get(0).getSubwayName());
        assertEquals(1, OperDb.getInstance().getAllSubwayHistorys(city + 1).size());
    }
}
