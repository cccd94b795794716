/*
 * Drives a passenger's taxi order from end to end under Robolectric. passengerHome registers a
 * passenger and a driver through Taxi and stores the passenger as the app's user. submit confirms
 * the pre-payment screen and returns the waiting screen, and Taxi.call requests play the driver's
 * phone, moving the order through its states. Assertions read the order back from BackendServer's
 * travel store, the local TaxiOperDb and the texts of the screens that open. Only the price test
 * starts PushService, and stopPush destroys it after every test.
 */
package com.synoria.taxi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.StartApp;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.services.PushService;
import com.synoria.taxi.activitys.CancelOrderActivity;
import com.synoria.taxi.activitys.NoticePayActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.EstimateECabRideBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.views.CarTypeOptionsView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A passenger's taxi order: created and pre-paid, the fare, cancelling and complaining. */
@RunWith(RobolectricTestRunner.class)
public class PassengerTaxiTest {
    /**
     * Robolectric's application, used to build intents and to resolve the string resources the
     * assertions compare against.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null unless a test starts the push connection with Taxi.push, which is why stopPush
     * checks it before destroying.
     */
    private ServiceController<PushService> push;
    /**
     * Account ids returned by Taxi.register on the backend; each test run registers fresh ones
     * because the mobile number is built from System.nanoTime.
     */
    private long passenger, driver;

    /**
     * Runs after every test, so a push connection opened in one test cannot keep delivering
     * messages into the next test's screens.
     */
    @After
    public void stopPush() {
        if (push != null) {
            push.destroy();
        }
    }

    /**
     * The order matters here: the home screen comes up first, both accounts are created, and only
     * then does useAs store the passenger in SettingUtil, so every screen opened afterwards acts
     * for the passenger.
     */
    private void passengerHome() throws Exception {
        StartApp.home();
        passenger = Taxi.register("Ann", false);
        driver = Taxi.register("Bo", true);
        // The passenger is saved as a non-driver (user type 1, certify 0), so the order screens
        // take the passenger's side.
        Taxi.useAs(passenger, false);
    }

    /** The passenger confirms the pre-payment of a new order; gives the screen that follows it. */
    private ReceiveOrderInfoActivity submit(OrderBean order) throws Exception {
        // Builds the pre-payment screen directly with the order as its "orderBean" extra, skipping
        // the map booking that would normally assemble it.
        Activity notice = Robolectric.buildActivity(NoticePayActivity.class,
                new Intent(app, NoticePayActivity.class).putExtra("orderBean", order)).setup().get();
        notice.findViewById(com.synoria.trip.R.id.pay_btn).performClick();
        // Taxi.started polls until Robolectric records a started activity; the cast on the next
        // line fails if the screen that opened is not the waiting screen.
        assertTrue(Taxi.started());
        return (ReceiveOrderInfoActivity) StartApp.next();
    }


    /**
     * Reads the order bean the waiting screen was started with; its id is the key used for both
     * the backend lookup and the TaxiOperDb lookup.
     */
    private static long orderOf(ReceiveOrderInfoActivity screen) {
        return ((OrderBean) screen.getIntent().getSerializableExtra("orderBean")).getOrderId();
    }

    @Test
    public void passengerCreatesAndPrepaysAnOrder() throws Exception {
        passengerHome();
        ReceiveOrderInfoActivity waiting = submit(Taxi.order(passenger, 2, "Two bags"));

        // Right after pre-payment, the backend holds the order with state 0 and with the passenger
        // as fromUserId.
        long orderId = orderOf(waiting);
        assertEquals(0, Taxi.state(orderId));
        assertEquals(passenger, backend.BackendServer.instance().travel().order(orderId).get("fromUserId").getAsLong());
        assertNotNull(TaxiOperDb.getInstance().getOrderById(orderId, passenger));
        // The waiting screen shows the waiting text, the departure address set by Taxi.order and
        // the passenger count joined to its label, for example "2 " plus the sPassengers string.
        assertTrue(StartApp.texts(waiting).contains(app.getString(R.string.sWaitingForResponse)));
        assertTrue(StartApp.texts(waiting).contains("Station Square 1"));
        assertTrue(StartApp.texts(waiting).contains("2 " + app.getString(R.string.sPassengers)));
    }

    @Test
    public void orderNeedsTheTermsAndATimeWithinAMonth() throws Exception {
        passengerHome();
        Activity notice = Robolectric.buildActivity(NoticePayActivity.class,
                new Intent(app, NoticePayActivity.class).putExtra("orderBean", Taxi.order(passenger, 1, ""))).setup().get();
        // One click on the agreement row is expected to leave the terms unaccepted, so the pay
        // button is refused with the terms toast.
        notice.findViewById(com.synoria.trip.R.id.agree_layout).performClick();
        notice.findViewById(com.synoria.trip.R.id.pay_btn).performClick();
        assertEquals(app.getString(R.string.sAlertAgreeTerms), ShadowToast.getTextOfLatestToast());

        // A hand-built order timed 40 days ahead: 40L makes the product long, and 40 × 24 × 3600 ×
        // 1000 = 3,456,000,000 ms is past the int limit of 2,147,483,647.
        OrderBean late = new com.google.gson.Gson().fromJson("{\"fromUserId\":" + passenger + ",\"passengerNum\":1,\"orderType\":1,\"time\":"
                + (System.currentTimeMillis() + 40L * 24 * 3600 * 1000) + "}", OrderBean.class);
        Activity later = Robolectric.buildActivity(NoticePayActivity.class,
                new Intent(app, NoticePayActivity.class).putExtra("orderBean", late)).setup().get();
        later.findViewById(com.synoria.trip.R.id.pay_btn).performClick();
        // Taxi.toast keeps polling until the latest toast equals the far-time text, rather than
        // reading it once.
        assertTrue(Taxi.toast(app.getString(R.string.sAlertFarTimeRetry)));
        // A refused time leaves the pre-payment screen open and starts no other screen.
        assertFalse(later.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void driversPriceOpensThePayScreenAndHisCashReceiptClosesIt() throws Exception {
        passengerHome();
        // The driver's price reaches the passenger only through the push connection, so it is
        // opened before the order is submitted.
        push = Taxi.push();
        long orderId = orderOf(submit(Taxi.order(passenger, 1, "")));
        // the driver's phone takes the order, picks the passenger up and sends the price
        Taxi.call("driverTakeOrder", "userId", driver, "orderId", orderId, "state", 10);
        Taxi.call("payForTakeOrder", "userId", driver, "orderId", orderId, "state", 12);
        Taxi.call("pickUpPassenger", "userId", driver, "orderId", orderId, "state", 20);
        Taxi.call("payOrder", "userId", driver, "payment", com.google.gson.JsonParser.parseString(
                "{\"orderId\":" + orderId + ",\"price\":25.5,\"currency\":0,\"state\":60}"));

        // The payOrder call carrying state 60 is what opens the pay screen on the passenger's
        // phone.
        assertTrue(Taxi.started());
        ReadyPayActivity pay = (ReadyPayActivity) StartApp.next();
        // 25.5 yuan, shown in the passenger's dollars
        assertEquals("3.69", ((TextView) pay.findViewById(com.synoria.trip.R.id.enter_pay)).getText().toString());
        // Confirming on the pay screen only shows the not-supported toast; the order's state on
        // the backend stays 60.
        pay.findViewById(com.synoria.trip.R.id.comfirm_buttton).performClick();
        assertEquals(app.getString(R.string.sBuyNotSupport), ShadowToast.getTextOfLatestToast());
        assertEquals(60, Taxi.state(orderId));

        // The same price sent again with state 62 opens the order detail as a receipt and closes
        // the pay screen.
        Taxi.call("payOrder", "userId", driver, "payment", com.google.gson.JsonParser.parseString(
                "{\"orderId\":" + orderId + ",\"price\":25.5,\"currency\":0,\"state\":62}"));
        assertTrue(Taxi.started());
        Activity receipt = StartApp.next();
        assertTrue(receipt instanceof OrderDetailActivity);
        assertTrue(StartApp.texts(receipt).contains(app.getString(R.string.sPaymentReceived)));
        assertTrue(pay.isFinishing());

        // and he complains about the ride with his own words
        receipt.findViewById(com.synoria.trip.R.id.info_action).performClick();
        Activity complain = StartApp.next();
        // Submitting before any reason is typed is refused with the complaint-reason toast.
        complain.findViewById(com.synoria.trip.R.id.cancel_editText).performClick();
        complain.findViewById(com.synoria.trip.R.id.submit).performClick();
        assertEquals(app.getString(R.string.sAlertInputComplainReason), ShadowToast.getTextOfLatestToast());
        ((TextView) complain.findViewById(com.synoria.trip.R.id.cancel_editText)).setText("Took a long detour");
        complain.findViewById(com.synoria.trip.R.id.submit).performClick();
        // The complaint screen closes once the backend has taken the text; it is stored as the
        // first entry of the order's complaints array.
        assertTrue(Taxi.finishes(complain));
        assertEquals("Took a long detour", backend.BackendServer.instance().travel().order(orderId)
                .getAsJsonArray("complaints").get(0).getAsJsonObject().get("reason").getAsString());
    }

    @Test
    public void passengerCancelsHisWaitingOrder() throws Exception {
        passengerHome();
        ReceiveOrderInfoActivity waiting = submit(Taxi.order(passenger, 1, ""));
        long orderId = orderOf(waiting);
        // On a waiting order, the info action opens the cancel screen.
        waiting.findViewById(com.synoria.trip.R.id.info_action).performClick();
        Activity cancel = StartApp.next();
        assertTrue(cancel instanceof CancelOrderActivity);
        // Picking the second reason row makes the stored reason the sPassengerCancelReason2
        // string, which the later asserts compare on the backend and on the receipt.
        cancel.findViewById(com.synoria.trip.R.id.second_layout).performClick();
        cancel.findViewById(com.synoria.trip.R.id.submit).performClick();
        assertTrue(Taxi.started());
        Activity receipt = StartApp.next();

        String reason = app.getString(R.string.sPassengerCancelReason2);
        // After cancelling, both the backend and the local TaxiOperDb hold state 100.
        assertEquals(100, Taxi.state(orderId));
        assertEquals(reason, backend.BackendServer.instance().travel().order(orderId).get("cancleReason").getAsString());
        assertEquals(100, TaxiOperDb.getInstance().getOrderById(orderId, passenger).getState().intValue());
        assertTrue(StartApp.texts(receipt).contains(app.getString(R.string.sCanceled)));
        assertTrue(StartApp.texts(receipt).contains(reason));
        // a driver can no longer take it
        assertEquals("05", Taxi.call("driverTakeOrder", "userId", driver, "orderId", orderId, "state", 10).get("code").getAsString());
    }

    @Test
    public void carTypeIsChosenOnceItsEstimateHasCome() throws Exception {
        // The view is built on the home activity outside any booking, and resetPrice clears its
        // estimates, so no car type has a price yet.
        Activity home = StartApp.home();
        CarTypeOptionsView types = new CarTypeOptionsView(home);
        types.resetPrice();
        TextView taxiPrice = (TextView) types.findViewById(com.synoria.trip.R.id.ordinary_taxi_price_tv);
        View taxi = types.findViewById(com.synoria.trip.R.id.ll_ordinary_taxi_view);
        taxi.performClick();
        // A tap before the estimate arrives only shows the please-wait toast and selects nothing.
        assertEquals(app.getString(R.string.sPleaseWait), ShadowToast.getTextOfLatestToast());
        assertFalse(taxiPrice.isSelected());

        // the estimates the booking asked for: the taxi's came, the comfort car's failed
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Estimates are matched to rows by eCabCarType: 11 fills the ordinary taxi row and 14 the
        // comfort row, whose failure leaves it in retry mode.
        types.setPriceState(gson.fromJson("{\"success\":true,\"currency\":\"EUR\",\"costMax\":12.5,\"eCabCarType\":11}", EstimateECabRideBean.class));
        types.setPriceState(gson.fromJson("{\"success\":false,\"eCabCarType\":14}", EstimateECabRideBean.class));
        taxi.performClick();
        assertTrue(taxiPrice.isSelected());
        // With its estimate in place, the taxi row becomes the selected type 11, and its shown
        // price text becomes the order price.
        assertEquals(11, types.getSelectedType());
        assertEquals(taxiPrice.getText().toString(), types.getOrderPrice());
        // the upper estimate, 12.5 euros, in the user's dollars
        assertTrue(types.getOrderPrice().contains("13.27"));

        TextView comfortPrice = (TextView) types.findViewById(com.synoria.trip.R.id.charming_price_tv);
        assertEquals(app.getString(R.string.sClickToTryAgain), comfortPrice.getText().toString());
        // A one-element array lets the anonymous callback count calls, because a plain local int
        // could not be changed from inside it.
        final int[] retries = {0};
        types.setClickCallBack(new ClickCallBack() {
            @Override
            public void onCallBack(int pos) {
                retries[0]++;
            }
        });
        // Tapping the failed price fires the callback exactly once and then makes the price
        // unclickable, so a second tap cannot ask again while the retry is pending.
        comfortPrice.performClick();
        assertEquals(1, retries[0]);
        assertFalse(comfortPrice.isClickable());
        // A car type without a successful estimate cannot be picked, so the selection stays on 11.
        types.findViewById(com.synoria.trip.R.id.ll_charming_view).performClick();
        assertEquals(11, types.getSelectedType());
        // a business car needs no estimate
        types.findViewById(com.synoria.trip.R.id.ll_business_view).performClick();
        // The business row is selected at once as type 2 and clears the taxi row's selected look.
        assertEquals(2, types.getSelectedType());
        assertFalse(taxiPrice.isSelected());
    }
}
