package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.synoria.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapScratchTest {
    static Object eng(String f) throws Exception { Field x = CTopWnd.class.getDeclaredField(f); x.setAccessible(true); return x.get(null); }
    static void drain(String tag) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            System.out.println(tag + " started " + i + " " + i.getExtras());
    }

    @Test
    public void route() throws Exception {
        Activity home = StartApp.home();
        Intent svc;
        while ((svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) System.out.println("service " + svc);
        drain("home");
        Intent in = new Intent(home, MapActivity.class).setAction("my_trip").putExtra("showRoute", true);
        home.startActivity(in);
        MapActivity map = (MapActivity) StartApp.next();
        System.out.println("MAP " + StartApp.texts(map) + " route view " + map.findViewById(com.synoria.trip.R.id.map_route_view).isShown());
        map.findViewById(com.synoria.trip.R.id.map_route_start).performClick();
        StartApp.idle(); Thread.sleep(300); StartApp.idle();
        System.out.println("after start: mode " + eng("mMode") + " compass " + eng("mCompassMode") + " posStyle " + eng("mPosStyle") + " ratioY " + eng("mCenterRatioY") + " recalc " + eng("mRecalculateAllowed") + " " + StartApp.texts(map));
        map.findViewById(com.synoria.trip.R.id.map_route_start).performClick();
        StartApp.idle(); Thread.sleep(300); StartApp.idle();
        System.out.println("after stop: mode " + eng("mMode") + " compass " + eng("mCompassMode") + " posStyle " + eng("mPosStyle") + " ratioY " + eng("mCenterRatioY") + " recalc " + eng("mRecalculateAllowed"));
        map.findViewById(com.synoria.trip.R.id.map_route_option).performClick();
        Activity opt = StartApp.next();
        System.out.println("OPT " + opt + " " + StartApp.texts(opt));
        ListView lv = (ListView) opt.findViewById(com.synoria.trip.R.id.gridview_1);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        StartApp.idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        ListView dl = null;
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<View>(); q.add(d.getWindow().getDecorView());
        while (!q.isEmpty()) { View v = q.poll(); if (v instanceof ListView) dl = (ListView) v; if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) q.add(((android.view.ViewGroup) v).getChildAt(i)); }
        dl.performItemClick(null, 1, 1);
        StartApp.idle(); Thread.sleep(300); StartApp.idle();
        System.out.println("opts " + eng("mPathOptions") + " saved " + com.synoria.utils.SettingUtil.getInstance().getRoutePlanOption("PATHOPT_EXPRESS", 1) + " " + StartApp.texts(opt));
        opt.findViewById(com.common.utils.R.id.btnBack).performClick();
        StartApp.idle();
        System.out.println("opt finishing " + opt.isFinishing());
        // bus
        map.findViewById(com.synoria.trip.R.id.rl_bus).performClick();
        StartApp.idle();
        map.findViewById(com.synoria.trip.R.id.rl_subway).performClick();
        StartApp.idle();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        map.findViewById(com.synoria.trip.R.id.map_route_option).performClick();
        Activity tr = StartApp.next();
        System.out.println("TR " + tr + " " + StartApp.texts(tr));
        drain("end");
    }

    @Test
    public void position() throws Exception {
        Activity home = StartApp.home();
        home.findViewById(com.common.utils.R.id.map_img).performClick();
        MapActivity map = (MapActivity) StartApp.next();
        Intent svc;
        while ((svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) System.out.println("service " + svc);
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        System.out.println("providers " + lm.getAllProviders());
        com.synoria.services.LocationService s = Robolectric.buildService(com.synoria.services.LocationService.class).create().get();
        android.location.Location l = new android.location.Location("gps");
        l.setLatitude(48.8584); l.setLongitude(2.2945); l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        StartApp.idle(); Thread.sleep(300); StartApp.idle();
        System.out.println("pos " + CTopWnd.GetPosition().x + "," + CTopWnd.GetPosition().y + " car " + CTopWnd.GetCarPosition().x + " style " + CTopWnd.GetPosStyle());
    }
}
