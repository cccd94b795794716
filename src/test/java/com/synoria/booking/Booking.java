package com.synoria.booking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.utils.SettingUtil;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.PartnerService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the booking tests share: a signed-up user, the partners' offers, finding views and passing results back. */
final class Booking {
    static final long HOTEL = 4242;
    static final String TOUR = "T77";

    private Booking() {
    }

    static PartnerService partner() {
        return BackendServer.instance().partner();
    }

    /** A hotel in Paris (a double room at 120 EUR a night) and a city tour (40 EUR adults, 25 EUR children). */
    static void offers() {
        partner().addHotel(HOTEL, "Hotel Lumiere", "3 rue de Rivoli", "Paris", 48.8566, 2.3522, 4f, "Double room", 120, "EUR");
        partner().addTour(TOUR, "Paris by night", 40, 25, "EUR");
    }

    /** Registers a new user through the app's sign-up and waits until the app is logged in. */
    static long signUp(Activity activity) throws Exception {
        UserInfoBean bean = new UserInfoBean();
        bean.setCountryCode("+33");
        bean.setMobile("6" + (System.nanoTime() % 100000000L));
        bean.setEmail("guest@example.org");
        bean.setNickName("guest" + System.nanoTime());
        bean.setPassword("5f4dcc3b5aa765d61d8327deb882cf99");
        GuideUserLogic.regist(bean, activity, "FR", new GuideUserLogic.RegisterCallBack() {
            @Override
            public void registSuccess() {
            }

            @Override
            public void registFailure(boolean b) {
            }
        });
        assertTrue("signed up", StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() > 0;
            }
        }));
        return SettingUtil.getInstance().getUserId();
    }

    /** The first visible view showing exactly this text. */
    static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = text(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Hands the result the child screen set back to the screen that started it for a result. */
    static void back(Activity caller, Activity child) {
        Intent result = shadowOf(child).getResultIntent();
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
        StartApp.idle();
    }

    static boolean await(Callable<Boolean> c) throws Exception {
        return StartApp.await(c);
    }

    /** Taps the view and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int id) {
        from.findViewById(id).performClick();
        StartApp.idle();
        return (T) StartApp.next();
    }

    static void type(Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    /** The first view of this class under root (depth first), or null. */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = first(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps "+" of a quantity stepper. */
    static void plus(View stepper) {
        ((ViewGroup) stepper).getChildAt(2).performClick();
        StartApp.idle();
    }

    /** Midnight, n days from today. */
    static long day(int n) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, n);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Taps the day in a calendar screen (the date picker's cell of that date). */
    static void tapDay(Activity calendar, long day) throws Exception {
        View cell = cell(calendar.getWindow().getDecorView(), day);
        assertTrue("day shown", cell != null);
        cell.performClick();
        StartApp.idle();
    }

    private static View cell(View v, long day) throws Exception {
        Object tag = v.getTag();
        if (tag != null && tag.getClass().getSimpleName().equals("MonthCellDescriptor")) {
            java.lang.reflect.Method date = tag.getClass().getDeclaredMethod("getDate");
            date.setAccessible(true);
            java.lang.reflect.Method current = tag.getClass().getDeclaredMethod("isCurrentMonth");
            current.setAccessible(true);
            if (((java.util.Date) date.invoke(tag)).getTime() == day && (Boolean) current.invoke(tag)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = cell(((ViewGroup) v).getChildAt(i), day);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * The rooms page of the hotel as the hotel's place page opens it: the rooms it found for the
     * stay (the hotel partner's room search) and the filter of the stay and guests.
     */
    static org.robolectric.android.controller.ActivityController<com.synoria.map.ReservationActivity> rooms(long in, long out)
            throws Exception {
        final com.synoria.map.bean.HotelRoomCallBackBean[] found = new com.synoria.map.bean.HotelRoomCallBackBean[1];
        com.synoria.map.logics.HotelLogic.getInstance().searchAvailableRoom("" + HOTEL, in, out, "2", "Hotel Lumiere",
                "3 rue de Rivoli", new com.synoria.map.logics.HotelLogic.HotelRoomCallBack() {
                    @Override
                    public void callBack(boolean ok, com.synoria.map.bean.HotelRoomCallBackBean bean) {
                        found[0] = bean;
                    }
                });
        assertTrue("rooms found", await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found[0] != null;
            }
        }));
        com.synoria.map.bean.ProductIntentBean p = new com.synoria.map.bean.ProductIntentBean();
        p.poiRecommendedType = 15244;
        p.expediaBookingId = "" + HOTEL;
        p.title = "Hotel Lumiere";
        p.bookInfoBeans = found[0].rooms;
        p.bPayNow = true;
        p.filterBean = new com.synoria.map.bean.FilterConditionBean();
        p.filterBean.setCheckIn(in);
        p.filterBean.setCheckOut(out);
        return org.robolectric.Robolectric.buildActivity(com.synoria.map.ReservationActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.synoria.map.ReservationActivity.class)
                        .putExtra("productIntentBean", p)).setup();
    }

    /** Fills the card payment screen (the partner's first card type, France) and submits it. */
    static boolean payByCard(final Activity pay, String number) throws Exception {
        Activity cards = open(pay, com.synoria.trip.R.id.select_card);
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                cards.findViewById(com.synoria.trip.R.id.creditcard_recycler);
        assertTrue("card types", await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }));
        list.getChildAt(0).performClick();
        back(pay, cards);
        type(pay, com.synoria.trip.R.id.edit_first_name, "Ada");
        type(pay, com.synoria.trip.R.id.edit_last_name, "Lovelace");
        type(pay, com.synoria.trip.R.id.edit_credit_card, number);
        type(pay, com.synoria.trip.R.id.edit_credit_ccv, "123");
        pay.findViewById(com.synoria.trip.R.id.expire_date).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.synoria.trip.R.id.btn_ok).performClick();
        Activity country = open(pay, com.synoria.trip.R.id.country);
        android.widget.ListView names = first(country.findViewById(com.synoria.trip.R.id.lv), android.widget.ListView.class);
        for (int i = 0; i < names.getCount(); i++) {
            Object c = names.getItemAtPosition(i);
            if (c instanceof com.synoria.taxi.bean.CountryBean && "France".equals(((com.synoria.taxi.bean.CountryBean) c).getCountryName())) {
                names.performItemClick(null, i, i);
            }
        }
        back(pay, country);
        return submit(pay);
    }

    /** Submits the card payment screen and waits until it closes (false when it stays open). */
    static boolean submit(final Activity pay) throws Exception {
        pay.findViewById(com.synoria.trip.R.id.register_submit).performClick();
        if (!com.synoria.map.logics.DialogShowLogic.isDialogShowing()) {
            return false; // refused before anything was sent
        }
        return await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.isFinishing();
            }
        });
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
