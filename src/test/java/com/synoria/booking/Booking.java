package com.synoria.booking;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.map.ReservationActivity;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.HotelLogic;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SettingUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.PartnerService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the booking tests share: a signed-up user, the partners' offers, finding views and passing results back. */
final class Booking {
    static final long HOTEL = 4242;
    static final String TOUR = "T77";

    static PartnerService partner() {
        return BackendServer.instance().partner();
    }

    /** A hotel in Paris (a double room at 120 USD a night) and a city tour (40 USD adults, 25 USD children). */
    static void offers() {
        partner().addHotel(HOTEL, "Hotel Lumiere", "3 rue de Rivoli", "Paris", 48.8566, 2.3522, 4f, "Double room", 120, "USD");
        partner().addTour(TOUR, "Paris by night", 40, 25, "USD");
    }

    /** The app started to its home screen, the partners' offers and a new user signed up and logged in; the user's id. */
    static long user() throws Exception {
        Activity home = StartApp.home();
        offers();
        return signUp(home);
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
        assertTrue("signed up", await(new Callable<Boolean>() {
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() > 0;
            }
        }));
        CartUtils.getCartList(); // the new user's cart, as the app loads it after a login
        return SettingUtil.getInstance().getUserId();
    }

    static boolean await(Callable<Boolean> c) throws Exception {
        return StartApp.await(c);
    }

    /** Waits until a callback has put its answer in slot[0]; null after ten seconds. */
    @SuppressWarnings("unchecked")
    static <T> T got(final Object[] slot) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return slot[0] != null;
            }
        });
        return (T) slot[0];
    }

    /** The answer to a call a test makes through the app's server client. */
    static final class Reply implements com.synoria.utils.HttpServicesImp.HttpRequestCallBack2 {
        private final Object[] result = new Object[1];

        @Override
        public void onSuccess(String answer, boolean ok) {
            result[0] = answer;
        }

        @Override
        public void onFailure(com.lidroid.xutils.exception.HttpException e, String answer) {
            result[0] = "failed";
        }

        String get() throws Exception {
            return got(result);
        }
    }

    /** Waits until the latest toast reads text. */
    static boolean toastIs(final String text) throws Exception {
        return await(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(toast()).contains(text);
            }
        });
    }

    /** Waits until the view (a TextView, or any with this visibility) shows text. */
    static boolean shows(final View v, final String text) throws Exception {
        return await(new Callable<Boolean>() {
            public Boolean call() {
                return text == null ? v.getVisibility() == View.VISIBLE : ((TextView) v).getText().toString().contains(text);
            }
        });
    }

    /** The list of one page (fragment) of a screen once it has this many rows, or null after ten seconds. */
    static ListView page(android.support.v4.app.FragmentActivity a, Class<?> kind, final int rows) throws Exception {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == kind) {
                final ListView list = (ListView) f.getView().findViewById(R.id.map_list);
                return await(new Callable<Boolean>() {
                    public Boolean call() {
                        return list.getAdapter() != null && list.getAdapter().getCount() == rows;
                    }
                }) ? list : null;
            }
        }
        return null;
    }

    /** Taps the view and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int id) {
        from.findViewById(id).performClick();
        StartApp.idle();
        return (T) StartApp.next();
    }

    /** Hands the result the child screen set back to the screen that started it for a result. */
    static void back(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        StartApp.idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first visible view of this class under root (depth first), or null. */
    static <T extends View> T first(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = first(((ViewGroup) root).getChildAt(i), type);
            if (v != null) {
                return v;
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
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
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
            Method date = tag.getClass().getDeclaredMethod("getDate");
            Method current = tag.getClass().getDeclaredMethod("isCurrentMonth");
            date.setAccessible(true);
            current.setAccessible(true);
            if (((Date) date.invoke(tag)).getTime() == day && (Boolean) current.invoke(tag)) {
                return v;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = cell(((ViewGroup) v).getChildAt(i), day);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** The hotel's rooms for a stay of two adults, as the hotel partner's room search answers them. */
    static POIDetailBookInfoBean[] findRooms(long in, long out) throws Exception {
        final Object[] found = new Object[1];
        HotelLogic.getInstance().searchAvailableRoom("" + HOTEL, in, out, "2", "Hotel Lumiere", "3 rue de Rivoli",
                new HotelLogic.HotelRoomCallBack() {
                    @Override
                    public void callBack(boolean ok, HotelRoomCallBackBean bean) {
                        found[0] = bean;
                    }
                });
        return Booking.<HotelRoomCallBackBean>got(found).rooms;
    }

    /** The rooms page of the hotel as the hotel's place page opens it: the rooms it found and the stay. */
    static ActivityController<ReservationActivity> rooms(long in, long out) throws Exception {
        ProductIntentBean p = new ProductIntentBean();
        p.poiRecommendedType = 15244;
        p.expediaBookingId = "" + HOTEL;
        p.title = "Hotel Lumiere";
        p.bookInfoBeans = findRooms(in, out);
        p.bPayNow = true;
        p.filterBean = new FilterConditionBean();
        p.filterBean.setCheckIn(in);
        p.filterBean.setCheckOut(out);
        return Robolectric.buildActivity(ReservationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReservationActivity.class).putExtra("productIntentBean", p)).setup();
    }

    /** A room booked for the logged-in user (two nights from in days), as the card payment screen books it. */
    static void bookRoom(int in) throws Exception {
        POIDetailBookInfoBean room = findRooms(day(in), day(in + 2))[0];
        CartBean line = new CartBean();
        line.setType(1);
        line.setName("Hotel Lumiere");
        line.setHotelId(room.hotelId);
        line.setCheckIn(room.checkIn);
        line.setCheckOut(room.checkOut);
        line.setRateCode(room.rateCode);
        line.setRoomTypeCode(room.roomTypeCode);
        line.setBedTypeBean(room.bedTypeBean);
        line.setSupplierType(room.supplierType);
        line.setRoomGroup("2");
        line.setbPayNow(true);
        line.setCount(1);
        CheckOutBean checkOut = new CheckOutBean();
        checkOut.setCartBean(line);
        checkOut.getGuestList().get(0).setFirstName("Ada");
        checkOut.getGuestList().get(0).setLastName("Lovelace");
        ReservationInfo guest = new ReservationInfo();
        guest.setEmail("ada@example.org");
        final Object[] booked = new Object[1];
        HotelLogic.getInstance().bookHotel(checkOut, guest, new AddressInfoBean(), new HotelLogic.HotelBookCallBack() {
            @Override
            public void result(boolean ok, String result) {
                booked[0] = ok;
            }
        });
        assertTrue("booked", Booking.<Boolean>got(booked));
    }

    /** Fills the card payment screen (the partner's first card type, France) and submits it; false when it stays open. */
    static boolean payByCard(final Activity pay, String number) throws Exception {
        Activity cards = open(pay, R.id.select_card);
        final RecyclerView list = (RecyclerView) cards.findViewById(R.id.creditcard_recycler);
        assertTrue("card types", await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }));
        list.getChildAt(0).performClick();
        back(pay, cards);
        type(pay, R.id.edit_first_name, "Ada");
        type(pay, R.id.edit_last_name, "Lovelace");
        type(pay, R.id.edit_credit_card, number);
        type(pay, R.id.edit_credit_ccv, "123");
        pay.findViewById(R.id.expire_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Activity country = open(pay, R.id.country);
        ListView names = first(country.findViewById(R.id.lv), ListView.class);
        for (int i = 0; i < names.getCount(); i++) {
            Object c = names.getItemAtPosition(i);
            if (c instanceof CountryBean && "France".equals(((CountryBean) c).getCountryName())) {
                names.performItemClick(null, i, i);
            }
        }
        back(pay, country);
        return submit(pay);
    }

    /** Submits the card payment screen and waits until it closes; false when it stays open. */
    static boolean submit(final Activity pay) throws Exception {
        pay.findViewById(R.id.register_submit).performClick();
        // a refusal sends nothing (no loading dialog)
        return DialogShowLogic.isDialogShowing() && await(new Callable<Boolean>() {
            public Boolean call() {
                return pay.isFinishing();
            }
        });
    }
}
