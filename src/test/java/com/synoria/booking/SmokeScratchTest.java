package com.synoria.booking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synoria.StartApp;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.map.ReservationActivity;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.HotelLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SmokeScratchTest {
    static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        collect(v, out);
        return out;
    }
    static void collect(View view, java.util.List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) out.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }
    @Test
    public void hotelChain() throws Exception {
        Activity home = StartApp.home();
        Booking.offers();
        long uid = Booking.signUp(home);
        System.out.println("UID " + uid);
        final HotelRoomCallBackBean[] found = new HotelRoomCallBackBean[1];
        final long day = 24 * 3600 * 1000L;
        long in = System.currentTimeMillis() + 10 * day;
        HotelLogic.getInstance().searchAvailableRoom("" + Booking.HOTEL, in, in + 2 * day, "2", "Hotel Lumiere", "3 rue de Rivoli", new HotelLogic.HotelRoomCallBack() {
            @Override
            public void callBack(boolean ok, HotelRoomCallBackBean bean) {
                System.out.println("ROOMS " + ok + " " + bean);
                found[0] = bean;
            }
        });
        Booking.await(new Callable<Boolean>() { public Boolean call() { return found[0] != null; } });
        ProductIntentBean p = new ProductIntentBean();
        p.poiRecommendedType = 15244;
        p.expediaBookingId = "" + Booking.HOTEL;
        p.title = "Hotel Lumiere";
        p.bookInfoBeans = found[0].rooms;
        p.filterBean = new FilterConditionBean();
        p.filterBean.setCheckIn(in);
        p.filterBean.setCheckOut(in + 2 * day);
        p.filterBean.setRoomGroup("2");
        p.filterBean.setAdultCount(2);
        p.bPayNow = true;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReservationActivity.class).putExtra("productIntentBean", p);
        Activity res = Robolectric.buildActivity(ReservationActivity.class, i).setup().get();
        StartApp.idle();
        System.out.println("RES " + StartApp.texts(res));
        ListView lv = (ListView) res.findViewById(com.synoria.trip.R.id.listview_product);
        System.out.println("LV " + lv.getVisibility() + " h=" + lv.getHeight() + " kids=" + lv.getChildCount() + " count=" + lv.getCount() + " adapter=" + lv.getAdapter());
        for (View v = lv; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) System.out.println("  CHAIN " + v + " h=" + v.getHeight() + " mh=" + v.getMeasuredHeight());
        android.view.ViewGroup rootg = (android.view.ViewGroup) lv.getParent();
        for (int k = 0; k < rootg.getChildCount(); k++) System.out.println("  KID " + rootg.getChildAt(k) + " h=" + rootg.getChildAt(k).getHeight());
        View row = lv.getAdapter().getView(1, null, lv);
        System.out.println("ROWTEXTS " + texts(row));
        System.out.println("ROW " + row);
        View plus = ((android.view.ViewGroup) row.findViewById(com.synoria.trip.R.id.cartview)).getChildAt(2);
        plus.performClick();
        StartApp.idle();
        System.out.println("AFTER PLUS " + StartApp.texts(res) + " cart " + com.synoria.utils.CartUtils.cartBeanList);
        res.finish();
        Robolectric.buildActivity(ReservationActivity.class, i); 
        Thread.sleep(500);
        Activity orders = Robolectric.buildActivity(com.synoria.map.OrderFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.synoria.map.OrderFragmentActivity.class)).setup().get();
        StartApp.idle();
        System.out.println("ORDERS " + StartApp.texts(orders));
        View co = orders.findViewById(com.synoria.trip.R.id.textview_checkout);
        System.out.println("CO " + co);
    }
}
