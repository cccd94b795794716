package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.map.bean.InfoBarItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapScratch2Test {
    static Object eng(String f) throws Exception { Field x = CTopWnd.class.getDeclaredField(f); x.setAccessible(true); return x.get(null); }
    static void drain(String tag) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            System.out.println(tag + " started " + i + " " + i.getExtras());
    }
    static InfoBarItem item(String name, double x, double y, int id) {
        InfoBarItem i = new InfoBarItem(); i.m_strResultText = name; i.m_strSimpleName = name; i.m_fx = x; i.m_fy = y; i.m_nPoiId = id; i.m_OrigPoitype = 3001; return i;
    }

    @Test
    public void cards() throws Exception {
        Activity home = StartApp.home();
        drain("home");
        List<InfoBarItem> list = new ArrayList<InfoBarItem>();
        list.add(item("Louvre", 100, 200, 11)); list.add(item("Orsay", 150, 250, 12));
        com.synoria.map.logics.SearchLogic.getInstance().clickItemShowFullPoiInfo(home, list, list.get(1), 1, 1);
        StartApp.idle();
        MapActivity map = (MapActivity) StartApp.next();
        Thread.sleep(300); StartApp.idle();
        System.out.println("MAP " + StartApp.texts(map) + " pos " + CTopWnd.GetPosition().x + " flags " + eng("mFlags") + " " + eng("mValidFlags"));
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) map.findViewById(com.synoria.trip.R.id.map_poi_pager);
        System.out.println("pager count " + vp.getAdapter().getCount() + " cur " + vp.getCurrentItem());
        View nav = map.findViewById(com.synoria.trip.R.id.layout_navigation);
        System.out.println("nav " + nav);
        if (nav != null) { nav.performClick(); Thread.sleep(300); StartApp.idle(); Thread.sleep(300); StartApp.idle(); System.out.println("toast " + ShadowToast.getTextOfLatestToast()); }
        View near = map.findViewById(com.synoria.trip.R.id.nearby_place_layout);
        System.out.println("near " + near);
        drain("cards");
        // search button -> SearchActivity tabs
        map.findViewById(com.synoria.trip.R.id.map_search_btn).performClick();
        Activity search = StartApp.next();
        Thread.sleep(300); StartApp.idle();
        System.out.println("SEARCH " + StartApp.texts(search));
    }

    @Test
    public void heli() throws Exception {
        Activity home = StartApp.home();
        drain("home");
        home.findViewById(com.common.utils.R.id.sightseeing_btn).performClick();
        MapActivity map = (MapActivity) StartApp.next();
        Thread.sleep(300); StartApp.idle();
        System.out.println("HELI mode " + eng("mMode") + " style " + eng("mPosStyle") + " angle " + eng("mAngle") + " level " + eng("mLevel"));
        android.hardware.SensorManager sm = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        org.robolectric.shadows.ShadowSensorManager ssm = shadowOf(sm);
        System.out.println("listeners gravity " + ssm.hasListener(null));
        android.hardware.Sensor s = sm.getDefaultSensor(android.hardware.Sensor.TYPE_GRAVITY);
        if (s == null) s = sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        System.out.println("sensor " + s);
        android.hardware.SensorEvent ev = org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[]{4f, 6f, 6f}).setTimestamp(1).build();
        ssm.sendSensorEventToListeners(ev);
        Thread.sleep(300); StartApp.idle(); Thread.sleep(300); StartApp.idle();
        System.out.println("after tilt angle " + eng("mAngle") + " level " + eng("mLevel") + " " + StartApp.texts(map));
        map.findViewById(com.synoria.trip.R.id.map_heli_landmark).performClick();
        drain("heli");
    }

    @Test
    public void subwayAndTransport() throws Exception {
        Activity home = StartApp.home();
        drain("home");
        Intent in = new Intent(home, MapActivity.class).setAction("my_trip").putExtra("showRoute", true);
        home.startActivity(in);
        MapActivity map = (MapActivity) StartApp.next();
        map.findViewById(com.synoria.trip.R.id.rl_bus).performClick();
        StartApp.idle();
        map.findViewById(com.synoria.trip.R.id.map_route_option).performClick();
        Activity tr = StartApp.next();
        System.out.println("TR " + tr + " " + StartApp.texts(tr));
        ListView lv = (ListView) tr.findViewById(com.synoria.trip.R.id.transport_listview);
        System.out.println("children " + lv.getChildCount());
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Thread.sleep(300); StartApp.idle();
        System.out.println("opts " + eng("mPathOptions") + " " + com.synoria.utils.SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PUB_MRTRO", 0));
        tr.findViewById(com.synoria.trip.R.id.view_transpaternt).performClick();
        StartApp.idle();
        System.out.println("bcast " + shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
        // subway activity directly
        com.synoria.bean.SubwayCityItemBean city = new com.synoria.bean.SubwayCityItemBean(); city.nCityId = 7; city.strCityName = "Paris";
        com.synoria.map.bean.SubwayHistoryBean h = new com.synoria.map.bean.SubwayHistoryBean(); h.setStationId(501); h.setSubwayName("Chatelet"); h.setMapPackageId(7); h.setRecordTime(10);
        com.synoria.db.OperDb.getInstance().updateOrSaveSubway(h);
        com.synoria.map.bean.SubwayHistoryBean h2 = new com.synoria.map.bean.SubwayHistoryBean(); h2.setStationId(502); h2.setSubwayName("Bastille"); h2.setMapPackageId(7); h2.setRecordTime(20);
        com.synoria.db.OperDb.getInstance().updateOrSaveSubway(h2);
        Activity sub = Robolectric.buildActivity(SubwayListActivity.class, new Intent(map, SubwayListActivity.class).putExtra("currSubwayCityBean", city)).setup().get();
        Thread.sleep(300); StartApp.idle();
        System.out.println("SUB " + StartApp.texts(sub));
    }
}
