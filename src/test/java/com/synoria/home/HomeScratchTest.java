package com.synoria.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.synoria.StartApp;
import com.synoria.map.Synoria;
import com.common.beans.AppJumpInfoBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScratchTest {
    static void drain(String tag) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            System.out.println(tag + " started " + i + " " + i.getExtras());
    }

    @Test
    public void drawer() throws Exception {
        Activity home = StartApp.home();
        drain("home");
        home.findViewById(com.common.utils.R.id.btnMenuView).performClick();
        StartApp.idle();
        android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) home.findViewById(com.synoria.trip.R.id.drawer_layout);
        System.out.println("drawer open " + dl.isDrawerOpen(android.view.Gravity.LEFT));
        int[] ids = {com.synoria.trip.R.id.top_view, com.synoria.trip.R.id.trip_map_download_view, com.synoria.trip.R.id.trip_helicopter_view,
                com.synoria.trip.R.id.trip_my_trip_view, com.synoria.trip.R.id.trip_travelbook_view, com.synoria.trip.R.id.trip_diytour_view,
                com.synoria.trip.R.id.trip_sleep_view, com.synoria.trip.R.id.trip_eat_view, com.synoria.trip.R.id.trip_visit_view,
                com.synoria.trip.R.id.trip_shop_view, com.synoria.trip.R.id.trip_question_view, com.synoria.trip.R.id.trip_language_view,
                com.synoria.trip.R.id.trip_download_more_app_view, com.synoria.trip.R.id.trip_share_and_update_view,
                com.synoria.trip.R.id.img_switch_to_map, com.synoria.trip.R.id.img_switch_to_booking, com.synoria.trip.R.id.img_switch_to_sharing};
        for (int id : ids) {
            View v = home.findViewById(id);
            System.out.println("ID " + home.getResources().getResourceEntryName(id) + " -> " + (v == null ? null : v.isShown()));
            if (v == null) continue;
            try {
                v.performClick();
                StartApp.idle();
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                System.out.println("   intent " + i + (i == null ? "" : " " + i.getExtras()));
                Activity next = StartApp.next();
                System.out.println("   opened " + next + (next == null ? "" : " " + StartApp.texts(next)));
                if (next != null) next.finish();
            } catch (Throwable t) {
                System.out.println("   FAILED " + t);
                t.printStackTrace(System.out);
            }
            drain("  rest");
        }
        com.synoria.db.DbUtilDao.getDb();
        System.out.println("records " + com.synoria.db.DbUtilDao.getDb().findAll(com.synoria.map.bean.StaticRecordBean.class).size());
    }

    @Test
    public void jumpIn() throws Exception {
        AppJumpInfoBean b = new AppJumpInfoBean();
        b.setAction("click_rec_show_more_jump");
        b.setLoadMoreType(6);
        b.setFx(123.5f);
        b.setFy(45.25f);
        b.setFromPackageName("com.synoria.booking");
        Intent in = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), Synoria.class.getName())
                .putExtra("isStartApp", true).putExtra("jumpInfo", new Gson().toJson(b));
        Activity a = StartApp.launch(in);
        System.out.println("JUMP rests on " + a + " pos " + com.synoria.CTopWnd.GetPosition().x + "," + com.synoria.CTopWnd.GetPosition().y);
        drain("jump");
        b.setAction("click_rec_poi_jump");
        b.setM_sStaticName("Louvre");
        in.putExtra("jumpInfo", new Gson().toJson(b));
        a = StartApp.launch(in);
        System.out.println("JUMP2 rests on " + a + " " + (a == null ? "" : StartApp.texts(a)));
        drain("jump2");
    }
}
