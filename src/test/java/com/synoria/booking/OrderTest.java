/*
 * Drives the orders hub and the pay screens under Robolectric, against the in-process backend.
 * Most tests sign up a new user, then either put rooms in the cart through the rooms page or book
 * one directly with the shared helpers. They then open the hub or a pay screen and check what it
 * lists, or what the partner holds afterwards. A rooms page that added to the cart is closed
 * before the hub is built. One test checks an order's nights on its own, under a fixed default
 * time zone that it restores afterwards.
 */
package com.synoria.booking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.synoria.StartApp;
import com.synoria.db.CartOperDb;
import com.synoria.map.CartPayActivity;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.map.PayActivity;
import com.synoria.map.ReservationActivity;
import com.synoria.map.bean.CartBean;
import com.synoria.map.fragments.AllOrderFragment;
import com.synoria.map.fragments.CartFragment;
import com.synoria.map.fragments.HotelOrderFragment;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.UserAccountActivity;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.UnitConvert;
import com.synoria.views.AddCountView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The orders hub (cart, all orders, taxi, hotels, tours), a hotel order's detail and cancellation, paying orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderTest {

    /**
     * Builds a new hub through create, start and resume on each call, so it loads the cart and
     * orders as they are at that moment.
     */
    private static OrderFragmentActivity hub() {
        return Robolectric.buildActivity(OrderFragmentActivity.class).setup().get();
    }

    /** Puts a room (two nights from in days) in the cart the way the rooms page does. */
    private static void roomInCart(int in) throws Exception {
        // Two nights at 120, so each call adds a 240 line; child 1 skips the list header.
        ActivityController<ReservationActivity> rooms = Booking.rooms(Booking.day(in), Booking.day(in + 2));
        Booking.plus(((ListView) rooms.get().findViewById(R.id.listview_product)).getChildAt(1).findViewById(R.id.cartview));
        // The page is closed through its whole lifecycle, then a short sleep, before the caller
        // goes on.
        rooms.pause().stop().destroy();
        Thread.sleep(300);
    }

    @Test
    public void ordersHubListsTheUsersOrdersByKind() throws Exception {
        Booking.user();
        // A confirmed booking, 30 days out, made by the same helper the card payment screen uses.
        Booking.bookRoom(30);
        OrderFragmentActivity hub = hub();
        assertTrue(StartApp.texts(hub).containsAll(java.util.Arrays.asList("Shopping cart", "All", "Taxi and driver", "Sleep", "Sightseeing")));
        // page waits for exactly one row, so the all-orders page holds only this booking.
        ListView all = Booking.page(hub, AllOrderFragment.class, 1);
        assertEquals("Hotel Lumiere", ((com.synoria.map.bean.MyOrderBean) all.getItemAtPosition(0)).getExpedia().getHotelName());
        assertTrue(Booking.page(hub, HotelOrderFragment.class, 1) != null);
        // No tour was booked, so the tours page must exist with zero rows.
        assertTrue(Booking.page(hub, com.synoria.map.fragments.AttractionOrderFragment.class, 0) != null);
    }

    @Test
    public void aHotelOrderOverTheSpringClockChangeShowsItsNights() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is set to Paris and restored in finally, so later tests keep their
        // zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Paris"));
        try {
            com.synoria.map.bean.ExpediaOrderBean order = new com.synoria.map.bean.ExpediaOrderBean();
            // A two-night stay over the night the Paris clocks go forward, so it spans 47 hours
            // rather than 48; the order's text must still end in 2 nights.
            order.setArrivalDate("03/28/2026");
            order.setDepartureDate("03/30/2026");
            android.content.Context app = RuntimeEnvironment.getApplication();
            String shown = order.getSimpleOrderInfo(app);
            assertTrue(shown, shown.endsWith("2 " + app.getString(com.common.utils.R.string.sNights)));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void hotelOrderShowsItsItineraryAndIsCancelledOnce() throws Exception {
        long user = Booking.user();
        Booking.bookRoom(40);
        ListView all = Booking.page(hub(), AllOrderFragment.class, 1);
        // Tapping the first order opens its detail, picked up as the next started activity.
        all.performItemClick(null, 0, 0);
        Activity detail = StartApp.next();
        // With null text, shows waits until the cancellation entry is visible.
        assertTrue(Booking.shows(detail.findViewById(R.id.layout_cancellation), null));
        assertTrue(StartApp.texts(detail).contains(detail.getString(com.common.utils.R.string.sOrderStatusConfirmed)));
        String itinerary = ((android.widget.TextView) detail.findViewById(R.id.textview_content)).getText().toString();
        // The itinerary text carries the check-in day in month/day/year form.
        assertTrue(itinerary, itinerary.contains(new java.text.SimpleDateFormat("MM/dd/yyyy").format(Booking.day(40))));

        Activity cancel = Booking.open(detail, R.id.layout_cancellation);
        Booking.type(cancel, R.id.edittext, "plans changed");
        cancel.findViewById(R.id.submit).performClick();
        assertTrue(Booking.toastIs(cancel.getString(com.common.utils.R.string.sAlertCancelSuccess)));
        long itineraryId = Booking.partner().hotelOrdersOf(user).get(0).get("itineraryId").getAsLong();
        JsonObject room = Booking.partner().itinerary(itineraryId).getAsJsonArray("HotelConfirmation").get(0).getAsJsonObject();
        // The partner marks the cancelled room with status CX.
        assertEquals("CX", room.get("status").getAsString());
        // a second cancellation is refused by the partner
        cancel.findViewById(R.id.submit).performClick();
        // The screen stays open and reports the refusal with the fail alert.
        assertTrue(Booking.toastIs(cancel.getString(com.common.utils.R.string.sAlertCancelFail)));
    }

    @Test
    public void cartLinesAreCountedAndRemovedInTheHub() throws Exception {
        Booking.user();
        // Two cart lines of 240 each, from day 12 and from day 20.
        roomInCart(12);
        roomInCart(20);
        OrderFragmentActivity hub = hub();
        ListView cart = Booking.page(hub, CartFragment.class, 2);
        assertTrue(StartApp.texts(hub).contains("$240.00"));
        // Plus on the first line raises its count to 2, so it shows 2 × 240 = 480.
        Booking.plus(cart.getChildAt(0).findViewById(R.id.view));
        assertTrue(StartApp.texts(hub).contains("$480.00"));
        assertEquals(2, CartOperDb.getInstance().getCartList().get(0).getCount());
        ((android.view.ViewGroup) cart.getChildAt(1).findViewById(R.id.view)).getChildAt(0).performClick();
        assertEquals(1, CartOperDb.getInstance().getCartList().size());
        // The cart count now matches the one line left, with its count of 2.
        assertEquals(2, com.synoria.utils.CartUtils.cartCount);
    }

    @Test
    public void countOfTheRoomOnOtherDatesInTheRoomsPageCartMovesItsNightsAndNoRow() throws Exception {
        Booking.user();
        CartBean other = new CartBean(); // the same room for two other nights, at 30
        other.setType(1);
        other.setName("Hotel Lumiere");
        other.setHotelId("" + Booking.HOTEL);
        other.setRateCode("RC" + Booking.HOTEL);
        other.setRoomTypeCode("RT" + Booking.HOTEL);
        other.setCheckIn(Booking.day(12));
        other.setCheckOut(Booking.day(14));
        other.setPrice(30);
        other.setUnit(UnitConvert.getCurrencyByStr("USD"));
        other.setbPayNow(true);
        other.setCount(1);
        // Added straight to the cart, so it shares the rooms page room's hotel, rate and room
        // codes but not its dates.
        CartUtils.addCartBean(other);
        ReservationActivity rooms = Booking.rooms(Booking.day(20), Booking.day(22)).get();
        View row = ((ListView) rooms.findViewById(R.id.listview_product)).getChildAt(1).findViewById(R.id.cartview);
        Booking.plus(row);
        // Opens the rooms page's own cart list.
        rooms.findViewById(R.id.imageview).performClick();
        StartApp.idle();
        // Plus on its first row raises the other-dates line from 1 to 2.
        Booking.plus(((ListView) rooms.findViewById(R.id.mListView)).getChildAt(0).findViewById(R.id.view));
        // two rooms of two nights at 30 and one of two nights at 120; this hotel's row keeps its count
        assertTrue(StartApp.texts(rooms).contains("$360.00"));
        // The searched stay's row still counts only its own room.
        assertEquals(1, ((AddCountView) row).getCount());
    }

    @Test
    public void checkoutOfTheWholeCartListsItButPaysNothing() throws Exception {
        Booking.user();
        ActivityController<ReservationActivity> rooms = Booking.rooms(Booking.day(12), Booking.day(14));
        Booking.plus(((ListView) rooms.get().findViewById(R.id.listview_product)).getChildAt(1).findViewById(R.id.cartview));
        // The buy button opens a checkout of the whole cart, showing the line of 2 nights at 120.
        Activity all = Booking.open(rooms.get(), R.id.button_buy);
        assertTrue(StartApp.texts(all).contains("$240.00"));
        all.findViewById(R.id.button_buy).performClick();
        // Buying is refused with the not-supported toast, and the cart keeps its one line.
        assertEquals(all.getString(com.common.utils.R.string.sBuyNotSupport), Booking.toast());
        assertEquals(1, com.synoria.utils.CartUtils.cartBeanList.size());
    }

    @Test
    public void cartPaymentByAlipayStandInStaysUnpaid() throws Exception {
        Booking.user();
        roomInCart(12);
        // Built with no extras; it reads the line that roomInCart put in the cart.
        CartPayActivity pay = Robolectric.buildActivity(CartPayActivity.class).setup().get();
        assertTrue(StartApp.texts(pay).contains("120.00 $"));
        Activity address = Booking.open(pay, R.id.addr_select_layout);
        // The address typed on the address screen comes back to the pay screen through back.
        Booking.type(address, R.id.singleinfo_et, "3 rue de Rivoli, Paris");
        address.findViewById(com.common.utils.R.id.send_btn).performClick();
        Booking.back(pay, address);
        assertTrue(StartApp.texts(pay).contains("3 rue de Rivoli, Paris"));
        // without a default mode or balance Alipay is shown; WeChat is picked instead
        assertTrue(StartApp.texts(pay).contains(pay.getString(com.common.utils.R.string.sAliPay)));
        Activity modes = Booking.open(pay, R.id.pay_select_layout);
        ListView list = (ListView) modes.findViewById(R.id.pay_model_list);
        // getView builds the second mode's row outside the list, and clicking its item layout
        // chooses that mode.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_layout).performClick();
        Booking.back(pay, modes);
        assertTrue(StartApp.texts(pay).contains(pay.getString(R.string.sWeChatPay)));
        pay.findViewById(R.id.pay_btn).performClick();
        StartApp.idle();
        // No loading dialog appears, so nothing was sent, and the cart still holds its line.
        assertFalse(DialogShowLogic.isDialogShowing());
        assertEquals(1, CartOperDb.getInstance().getCartList().size());
    }

    @Test
    public void recordedHotelOrderPaidByWeChatOrAlipayStandInsIsNotBooked() throws Exception {
        long user = Booking.user();
        Booking.Reply recorded = new Booking.Reply();
        // Records a two-night hotel order through the app's server client; the Reply waits for the
        // backend's answer.
        HttpServicesImp.getInstance().submitExpediaHotelRecord("" + Booking.HOTEL, "12/01/2030", "12/03/2030", "E",
                "MerchantStandard", 1, new ArrayList<Object>(), "RC", "RT", 0, user, new com.synoria.map.bean.ReservationInfo(), recorded);
        // The answer's orderInfo field is the recorded order, which the pay screen takes in its
        // list extra.
        NewOrderBean order = new com.google.gson.Gson().fromJson(new org.json.JSONObject(recorded.get()).getString("orderInfo"), NewOrderBean.class);
        List<NewOrderBean> orders = new ArrayList<NewOrderBean>();
        orders.add(order);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("list", (java.io.Serializable) orders)).setup().get();
        // Two nights at 120 give $240.00.
        assertTrue(StartApp.texts(pay).contains("$240.00"));
        // Both payment modes are tapped; the sleep and idle after them let any request they
        // started run.
        pay.findViewById(R.id.textview_wechat).performClick();
        pay.findViewById(R.id.textview_ali).performClick();
        Thread.sleep(1000);
        StartApp.idle();
        // The partner still holds the order as recorded, not booked.
        assertEquals("recorded", Booking.partner().hotelOrdersOf(user).get(0).get("state").getAsString());
    }

    @Test
    public void taxiOrdersOfTheAccountComeFromTheRides() throws Exception {
        Activity home = StartApp.home();
        // Signs up straight from home, without the partners' offers.
        Booking.signUp(home);
        ECabOrderBean bean = new ECabOrderBean();
        bean.setFareAmount("18.50");
        bean.setCurrency("EUR");
        Booking.Reply ride = new Booking.Reply();
        // Records a prepaid ride with an 18.50 fare; get waits for the backend's answer.
        HttpServicesImp.getInstance().prePayECabRideSucceed(bean, ride);
        ride.get();
        // With isLogin set to true, the account screen opens as logged in.
        Activity account = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent(home, UserAccountActivity.class).putExtra("isLogin", true)).setup().get();
        FragmentActivity orders = Booking.open(account, R.id.rl_myorder);
        // The taxi page of the orders screen lists the one ride.
        assertTrue(Booking.page(orders, com.synoria.taxi.fragments.ECabOrderFragment.class, 1) != null);
    }
}
