/*
 * Drives the partner cab screens against the same in-process backend, following a ride as the
 * partner moves it through its states, from PREPAYED to ASSIGNED to FINISHED to COMMENTED, or on
 * to PAYED, ONBOARD and NOSHOW. Rides are built as ECabOrderBean objects from a fixed JSON
 * template and passed to the screens as the "eCabOrderBean" extra. State changes are made through
 * backend calls, and stateOf reads the partner's state back. Screens that poll the ride are moved
 * forward by advancing the main looper's clock in 15-second steps.
 */
package com.synoria.taxi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.synoria.StartApp;
import com.synoria.map.ChangeOrderSatateActivity;
import com.synoria.taxi.activitys.ECabCommentListActivity;
import com.synoria.taxi.activitys.ECabOrderDetailActivity;
import com.synoria.taxi.activitys.ECabPayActivity;
import com.synoria.taxi.activitys.ECabReceiveOrderInfoActivity;
import com.synoria.taxi.activitys.MyOrderActivity;
import com.synoria.taxi.activitys.UserAccountActivity;
import com.synoria.taxi.ecabbean.ECabOrderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Partner cab rides: ordering and following one, paying it, rating its driver, and the state screen. */
@RunWith(RobolectricTestRunner.class)
public class ECabTaxiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by riderHome; ride() copies it into each bean it builds.
     */
    private long rider;

    private void riderHome() throws Exception {
        StartApp.home();
        rider = Taxi.register("Cy", false);
        Taxi.useAs(rider, false);
    }

    /** A ride as the map screen's cab booking puts it together, in the given state. */
    private ECabOrderBean ride(String state) {
        // The template fixes the fare at "18.5" in EUR and the Paris addresses; only the state
        // changes between calls. The fare and the other numbers are strings in this JSON.
        return new Gson().fromJson("{\"userId\":" + rider + ",\"eCabOrderState\":\"" + state + "\",\"fareAmount\":\"18.5\","
                + "\"currency\":\"EUR\",\"depStreetNum\":\"12\",\"depStreetName\":\"Rue Lepic\",\"depCity\":\"Paris\","
                + "\"desStreetNum\":\"5\",\"desStreetName\":\"Quai Branly\"}", ECabOrderBean.class);
    }

    private static String stateOf(String reference) throws Exception {
        // Reads the state from the nested "ride" object of the backend's reply, looked up by the
        // ride reference and not by the order id.
        return Taxi.call("queryECabRide", "rideReference", reference).getAsJsonObject("ride").get("state").getAsString();
    }


    /** Lets the screen look at the ride every 15 seconds until it shows the text (null: opens the next screen). */
    private boolean looksAgainUntil(final Activity screen, final String text) throws Exception {
        return StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the main looper's clock 15 seconds forward, so a screen that
                // checks the ride on a timer runs one more check before the condition is tested.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
                // With a null text, the wait ends as soon as any activity has been started; the
                // started activity is left for StartApp.next() to open.
                return text == null ? shadowOf(app).peekNextStartedActivity() != null : StartApp.texts(screen).contains(text);
            }
        });
    }

    @Test
    public void rideIsOrderedFollowedAndItsDriverRated() throws Exception {
        riderHome();
        Activity form = Robolectric.buildActivity(ECabOrderDetailActivity.class,
                new Intent(app, ECabOrderDetailActivity.class).putExtra("eCabOrderBean", ride("NOT_CREATE"))).setup().get();
        // The 18.5 fare from the bean is shown with two decimals.
        assertTrue(StartApp.texts(form).contains("18.50￥"));
        form.findViewById(com.synoria.trip.R.id.search_btn).performClick();
        assertTrue(Taxi.started());
        ECabReceiveOrderInfoActivity waiting = (ECabReceiveOrderInfoActivity) StartApp.next();
        // Booking fills in the ride references, so the test reads the bean back from the waiting
        // screen's intent instead of using the one it built.
        ECabOrderBean sent = (ECabOrderBean) waiting.getIntent().getSerializableExtra("eCabOrderBean");
        assertTrue(Taxi.shows(waiting, app.getString(R.string.sWaitingForResponse)));
        assertEquals("PREPAYED", stateOf(sent.getRideReference()));

        // the cab partner sends a car; the screen learns it on its next look
        backend.BackendServer.instance().travel().assignCab(sent.getRideReference(), "D7", "+33600000007", "PEUGEOT_508", "BLACK", "AB-123-CD");
        // The partner side changes state through the partner reference, while stateOf uses the
        // rider-side reference.
        Taxi.call("changeEcabOrderState", "orderID", sent.getRideReferencePartner(), "state", "ASSIGNED");
        assertTrue(looksAgainUntil(waiting, app.getString(R.string.sWaitingForPickup)));

        Taxi.call("changeEcabOrderState", "orderID", sent.getRideReferencePartner(), "state", "FINISHED");
        // When the ride is FINISHED, the waiting screen opens the rating screen instead of showing
        // a text, hence the null.
        assertTrue(looksAgainUntil(waiting, null));
        final Activity rate = StartApp.next();
        assertTrue(StartApp.texts(rate).contains(app.getString(R.string.sAssessDriver)));
        ((RatingBar) rate.findViewById(com.synoria.trip.R.id.select_rating_bar)).setRating(4);
        ((TextView) rate.findViewById(com.synoria.trip.R.id.text_edit)).setText("Friendly driver");
        rate.findViewById(com.synoria.trip.R.id.search_btn).performClick();
        assertTrue(Taxi.finishes(rate));
        // Submitting 4 stars and a comment closes the rating screen and moves the ride to
        // COMMENTED.
        assertEquals("COMMENTED", stateOf(sent.getRideReference()));

        // later, from the account's order list, the ride shows the rating; its driver's comments open
        Activity account = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent(app, UserAccountActivity.class).putExtra("isLogin", true)).setup().get();
        account.findViewById(com.synoria.trip.R.id.rl_myorder).performClick();
        Activity orders = StartApp.next();
        assertTrue(orders instanceof MyOrderActivity);
        ListView list = (ListView) orders.findViewById(R.id.map_list);
        // Row 0 is the only ride this new rider has, the one just rated.
        list.performItemClick(Taxi.row(list, 0), 0, 0);
        Activity done = StartApp.next();
        assertTrue(Taxi.shows(done, "Friendly driver"));
        assertEquals(4f, ((RatingBar) done.findViewById(com.synoria.trip.R.id.select_rating_bar)).getRating(), 0.01f);
        done.findViewById(com.synoria.trip.R.id.driver_info_view).performClick();
        Activity comments = StartApp.next();
        assertTrue(comments instanceof ECabCommentListActivity);
        assertTrue(Taxi.shows(comments, "Friendly driver"));
    }

    @Test
    public void rideIsPaidInCashWhileTheAppPaymentsAnswerUnpaid() throws Exception {
        riderHome();
        // the ride as the partner keeps it costs 21.4 in the end, more than the 18.5 estimated
        JsonObject booked = new Gson().toJsonTree(ride("NOT_CREATE")).getAsJsonObject();
        // Only the copy sent to the backend carries 21.4. The bean given to the pay screen keeps
        // 18.5, so the 21.40 the screen shows has to come from the backend's record.
        booked.addProperty("fareAmount", "21.4");
        JsonObject created = Taxi.call("prePayECabRideSucceed", "userId", rider, "ride", booked);
        ECabOrderBean ride = ride("PREPAYED");
        ride.setRideReference(created.get("rideReference").getAsString());
        ride.setRideReferencePartner(created.get("rideReferencePartner").getAsString());
        ride.setOrderID(created.get("orderID").getAsString());
        Activity pay = Robolectric.buildActivity(ECabPayActivity.class,
                new Intent(app, ECabPayActivity.class).putExtra("eCabOrderBean", ride)).setup().get();
        // The submit button stays hidden on this screen.
        assertEquals(View.GONE, pay.findViewById(com.synoria.trip.R.id.submit_btn).getVisibility());
        assertTrue(Taxi.shows(pay, "21.40"));

        pay.findViewById(com.synoria.trip.R.id.alipay).performClick();
        // Neither app payment completes in the test: one shows the payment-failed toast, the other
        // the no-WeChat toast, and the pay screen stays open.
        assertEquals(app.getString(R.string.sPaymentFail), ShadowToast.getTextOfLatestToast());
        pay.findViewById(com.synoria.trip.R.id.wechatpay).performClick();
        assertEquals(app.getString(R.string.sNoWechat), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // Cash payment opens the ride detail screen, closes the pay screen, and moves the ride to
        // PAYED.
        pay.findViewById(com.synoria.trip.R.id.in_cash_btn).performClick();
        assertTrue(Taxi.started());
        assertTrue(StartApp.next() instanceof ECabOrderDetailActivity);
        assertTrue(pay.isFinishing());
        assertEquals("PAYED", stateOf(ride.getRideReference()));
    }

    @Test
    public void stateScreenSetsARidesState() throws Exception {
        riderHome();
        String orderId = Taxi.call("prePayECabRideSucceed", "userId", rider, "ride", ride("NOT_CREATE")).get("orderID").getAsString();
        // The test relies on the backend forming the rider-side reference as "R" followed by the
        // order id.
        String reference = "R" + orderId;
        Activity screen = Robolectric.buildActivity(ChangeOrderSatateActivity.class).setup().get();
        ((TextView) screen.findViewById(com.synoria.trip.R.id.order_id)).setText(orderId);
        screen.findViewById(com.synoria.trip.R.id.onboard).performClick();
        // Choosing a state only shows its name on the screen; nothing is sent until submit.
        assertTrue(StartApp.texts(screen).contains("ONBOARD"));
        screen.findViewById(com.synoria.trip.R.id.submit).performClick();
        assertTrue(Taxi.toast("Success"));
        assertEquals("ONBOARD", stateOf(reference));

        // a ride cancelled at the partner shows as cancelled to its rider
        screen.findViewById(com.synoria.trip.R.id.no_show).performClick();
        screen.findViewById(com.synoria.trip.R.id.submit).performClick();
        final String ref = reference;
        // The NOSHOW state is polled for rather than checked once, unlike ONBOARD above.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "NOSHOW".equals(stateOf(ref));
            }
        }));
        // The bean starts as PREPAYED, so the cancelled text on the following screen can only come
        // from the ride's NOSHOW state in the backend.
        ECabOrderBean ride = ride("PREPAYED");
        ride.setRideReference(reference);
        final Activity follow = Robolectric.buildActivity(ECabReceiveOrderInfoActivity.class,
                new Intent(app, ECabReceiveOrderInfoActivity.class).putExtra("eCabOrderBean", ride)).setup().get();
        assertTrue(Taxi.shows(follow, app.getString(R.string.sCanceled)));
        // For a cancelled ride the action area is hidden.
        assertEquals(View.GONE, follow.findViewById(com.synoria.trip.R.id.info_action).getVisibility());
    }
}
