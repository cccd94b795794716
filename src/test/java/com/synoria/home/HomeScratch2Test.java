package com.synoria.home;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.map.Synoria;
import com.common.beans.AppJumpInfoBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScratch2Test {
    static void drain(String tag) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            System.out.println(tag + " started " + i + " " + i.getExtras());
    }

    @Test
    public void stats() throws Exception {
        Activity home = StartApp.home();
        drain("home");
        System.out.println("home is " + home + " bean " + com.synoria.utils.SynoriaApplication.jumpInfoBean);
        home.findViewById(com.common.utils.R.id.sleep_btn).performClick();
        drain("click");
        System.out.println("records " + com.synoria.db.DbUtilDao.getDb().findAll(com.synoria.map.bean.StaticRecordBean.class).size());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        System.out.println("net " + cm.getActiveNetworkInfo());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.await(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return !backend.BackendServer.instance().statistics().isEmpty(); } });
        Thread.sleep(500);
        System.out.println("backend " + backend.BackendServer.instance().statistics());
        System.out.println("records after " + com.synoria.db.DbUtilDao.getDb().findAll(com.synoria.map.bean.StaticRecordBean.class));
    }

    @Test
    public void jumpBack() throws Exception {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.synoria.booking");
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "com.synoria.booking";
        ri.activityInfo.name = "com.synoria.booking.Start";
        shadowOf(pm).addResolveInfoForIntent(launch, ri);
        System.out.println("launch intent " + pm.getLaunchIntentForPackage("com.synoria.booking"));
        AppJumpInfoBean b = new AppJumpInfoBean();
        b.setAction("click_rec_show_more_jump");
        b.setLoadMoreType(6);
        b.setFx(123.5f);
        b.setFy(45.25f);
        b.setFromPackageName("com.synoria.booking");
        Intent in = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), Synoria.class.getName())
                .putExtra("isStartApp", true).putExtra("jumpInfo", new Gson().toJson(b));
        Activity a = StartApp.launch(in);
        StartApp.await(new java.util.concurrent.Callable<Boolean>() { public Boolean call() { return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; } });
        System.out.println("launched " + a);
        Activity hotel = a instanceof com.synoria.map.HotelFragmentActivity ? a : StartApp.next();
        System.out.println("hotel " + hotel);
        hotel.findViewById(com.common.utils.R.id.btnBack).performClick();
        StartApp.idle();
        drain("back");
        System.out.println("finishing " + hotel.isFinishing() + " bean " + com.synoria.utils.SynoriaApplication.jumpInfoBean);
        // swipe on home
        Activity home = a;
        long t = android.os.SystemClock.uptimeMillis();
        home.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 250, 300, 0));
        home.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 250 + 300, 310, 0));
        drain("swipe");
        System.out.println("width " + com.synoria.utils.Tools.getScreenWidth(home));
    }

    @Test
    public void cityCentre() throws Exception {
        Activity home = StartApp.home();
        drain("home");
        com.synoria.map.bean.AdressHistoryRecordBean rec = new Gson().fromJson("{\"sPlaceName\":\"Lyon\",\"simpleName\":\"Lyon\",\"m_eItemCategory\":3,\"pointx\":4321.5,\"pointy\":8765.25,\"recordTime\":5}", com.synoria.map.bean.AdressHistoryRecordBean.class);
        com.synoria.db.DbUtilDao.getDb().save(rec);
        home.findViewById(com.common.utils.R.id.ll_select_city).performClick();
        Activity search = StartApp.next();
        Thread.sleep(300); StartApp.idle();
        System.out.println("SEARCH " + StartApp.texts(search));
        ListView lv = (ListView) search.findViewById(com.synoria.trip.R.id.map_list);
        System.out.println("list " + lv + " count " + (lv == null ? -1 : lv.getAdapter().getCount()) + " children " + (lv == null ? -1 : lv.getChildCount()));
        if (lv != null && lv.getChildCount() > 0) {
            View row = lv.getChildAt(0);
            System.out.println("row clickable " + row.isClickable() + " " + row.hasOnClickListeners());
            row.findViewById(com.synoria.trip.R.id.history_item).performClick();
            Thread.sleep(300); StartApp.idle();
            System.out.println("search finishing " + search.isFinishing() + " pos " + CTopWnd.GetPosition().x + "," + CTopWnd.GetPosition().y + " style " + CTopWnd.GetPosStyle());
        }
    }
}
