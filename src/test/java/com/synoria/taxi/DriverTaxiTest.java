/*
 * Drives the driver's taxi screens against the in-process backend reached through Taxi and
 * backend.BackendServer, and checks each result three ways: the texts the screens show, the order
 * state and taker the backend records, and the local balance and bill tables. Each test starts
 * from StartApp.home() and registers new users, so orders and ids never carry over between tests.
 * Orders are usually moved forward by calling the backend directly, and only the step under test
 * is done by clicking. Tests that need server pushes start PushService through Taxi.push() and
 * keep its controller in push, so stopPush can end it after the test.
 */
package com.synoria.taxi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.db.BillOperDb;
import com.synoria.db.PaymentOperDb;
import com.synoria.services.LocationService;
import com.synoria.services.PushService;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.taxi.activitys.DriverEvaListActivity;
import com.synoria.taxi.activitys.DriverIncomeInfoActivity;
import com.synoria.taxi.activitys.DriverMainListActivity;
import com.synoria.taxi.activitys.DriverOperMapActivity;
import com.synoria.taxi.activitys.NoticePayActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.UserAccountActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.fragments.DriverCustomerListFragment;
import com.synoria.taxi.fragments.OrderListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A driver's side of a taxi ride: taking an order, pick-up and navigation, the fare, his lists, reviews and income. */
@RunWith(RobolectricTestRunner.class)
public class DriverTaxiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the tests that need pushes; it stays null in the others, which is why stopPush
     * checks it.
     */
    private ServiceController<PushService> push;
    private long passenger, driver;

    @After
    public void stopPush() {
        if (push != null) {
            push.destroy();
        }
    }

    /** Home as the driver, with a passenger whose order waits at Station Square; gives the order's id. */
    private long driverHomeWithAWaitingOrder() throws Exception {
        StartApp.home();
        // The boolean passed to Taxi.register is false for the passenger and true for the driver.
        passenger = Taxi.register("Ann", false);
        driver = Taxi.register("Bo", true);
        Taxi.useAs(driver, true);
        // The default Taxi.order is the one at Station Square, for 3 passengers with the note "Two
        // bags"; the backend's reply carries the new order's id.
        return Taxi.call("submitOrder", "userId", passenger, "order", Taxi.order(passenger, 3, "Two bags")).get("id").getAsLong();
    }

    /** The first row of the list tab of that type. */
    private static View firstRow(Activity lists, Class<? extends Fragment> type) throws Exception {
        // Returns the row from the first fragment of the wanted type. The fragment must already
        // have a view, which the setup() call made on the lists screen provides.
        for (Fragment f : ((FragmentActivity) lists).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return Taxi.row((ListView) f.getView().findViewById(com.synoria.trip.R.id.taxi_list), 0);
            }
        }
        // Reached when no fragment of that type is attached, so the test fails here instead of on
        // a null row.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void driverTakesAnOrderNearHisPosition() throws Exception {
        driverHomeWithAWaitingOrder();
        // another passenger waits in a town of its own, where the driver is
        JsonObject there = new Gson().toJsonTree(Taxi.order(passenger, 3, "Two bags")).getAsJsonObject();
        there.addProperty("depAdd", "Jianghan Road 3");
        there.addProperty("depY", 30.5928);
        there.addProperty("depX", 114.3055);
        long orderId = Taxi.call("submitOrder", "userId", passenger, "order", there).get("id").getAsLong();
        // The balance starts at 5 so the taking fee can be paid. After the take the test expects
        // 4, which puts the fee at 1.
        PaymentOperDb.getInstance().upDateBalance(driver, 5, 1);
        // the phone's GPS puts the driver a few hundred metres from the pick-up point
        Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5950);
        fix.setLongitude(114.3080);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix is projected with the same MathLib conversion, so the wait ends only when the
        // car position held by CTopWnd has picked up this fix, within 1 unit of x, before the
        // lists are built.
        final float x = MathLib.LatLon2Mercat(30.5950, 114.3080).x;
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(CTopWnd.GetCarPosition().x - x) < 1;
            }
        }));

        Activity lists = Robolectric.buildActivity(DriverMainListActivity.class, new Intent(app, DriverMainListActivity.class)).setup().get();
        View order = firstRow(lists, OrderListFragment.class);
        // Only the order near the driver is listed: the Jianghan Road one shows with its 3
        // passengers, while the Station Square one does not.
        assertTrue(StartApp.texts(lists).contains("Jianghan Road 3"));
        assertTrue(StartApp.texts(lists).contains("3 " + app.getString(R.string.sPassengers)));
        assertFalse(StartApp.texts(lists).contains("Station Square 1"));
        order.findViewById(com.synoria.trip.R.id.wantBtn).performClick();
        DriverOperMapActivity map = (DriverOperMapActivity) StartApp.next();
        assertTrue(StartApp.texts(map).contains("Two bags"));

        map.findViewById(com.synoria.trip.R.id.picked_up_passenger_btn).performClick();
        // The start intent is peeked before StartApp.next() opens the notice. That way the same
        // intent can be handed back to the map with the notice's result code, since a separately
        // built activity does not return its result on its own.
        Intent noticeIntent = shadowOf(app).peekNextStartedActivity();
        Activity notice = StartApp.next();
        assertTrue(notice instanceof NoticePayActivity);
        notice.findViewById(com.synoria.trip.R.id.pay_btn).performClick();
        assertTrue(Taxi.finishes(notice));
        shadowOf(map).receiveResult(noticeIntent, shadowOf(notice).getResultCode(), null);
        StartApp.idle();

        // After the fee is paid the backend has moved the order to state 12 and made this driver
        // its taker. The balance went from 5 to 4, and one bill row was written for the driver.
        assertEquals(12, Taxi.state(orderId));
        assertEquals(driver, backend.BackendServer.instance().travel().order(orderId).get("toUserId").getAsLong());
        assertEquals(4f, PaymentOperDb.getInstance().getBalance(driver), 0.001f);
        assertEquals(1, BillOperDb.getInstance().getBillInfoByUserId(driver).size());
        assertTrue(StartApp.texts(map).contains(app.getString(R.string.sPickUP)));
        // the taking fee is in his statement
        Activity income = Robolectric.buildActivity(DriverIncomeInfoActivity.class).setup().get();
        assertEquals(1, ((ListView) income.findViewById(com.synoria.trip.R.id.show_taxi_count_listview)).getAdapter().getCount());
    }

    @Test
    public void takenOrderIsPickedUpDrivenAndPaidInCash() throws Exception {
        long orderId = driverHomeWithAWaitingOrder();
        // The take and the fee payment are sent straight to the backend with states 10 and 12, so
        // the order is already in the driver's customer list when the screen opens.
        Taxi.call("driverTakeOrder", "userId", driver, "orderId", orderId, "state", 10);
        Taxi.call("payForTakeOrder", "userId", driver, "orderId", orderId, "state", 12);

        Activity lists = Robolectric.buildActivity(DriverMainListActivity.class, new Intent(app, DriverMainListActivity.class)).setup().get();
        View customer = firstRow(lists, DriverCustomerListFragment.class);
        ((ListView) customer.getParent()).performItemClick(customer, 0, orderId);
        DriverOperMapActivity map = (DriverOperMapActivity) StartApp.next();
        assertTrue(StartApp.texts(map).contains(app.getString(R.string.sPickUP)));

        // On a taken order the same button now marks the passenger as picked up: the map shows the
        // on-going text and the backend state becomes 20.
        map.findViewById(com.synoria.trip.R.id.picked_up_passenger_btn).performClick();
        assertTrue(Taxi.shows(map, app.getString(R.string.sOnGoing)));
        assertEquals(20, Taxi.state(orderId));

        map.findViewById(com.synoria.trip.R.id.taxi_pay_btn).performClick();
        ReadyPayActivity pay = (ReadyPayActivity) StartApp.next();
        // Opening the pay screen closes the map.
        assertTrue(map.isFinishing());
        pay.findViewById(com.synoria.trip.R.id.comfirm_buttton).performClick();
        // The confirm button only shows the not-supported toast and leaves the order at 20. Cash
        // payment sets state 62 and opens the receipt screen.
        assertEquals(app.getString(R.string.sBuyNotSupport), ShadowToast.getTextOfLatestToast());
        assertEquals(20, Taxi.state(orderId));
        pay.findViewById(com.synoria.trip.R.id.in_cash_btn).performClick();
        assertTrue(Taxi.started());
        Activity receipt = StartApp.next();
        assertTrue(receipt instanceof OrderDetailActivity);
        assertTrue(StartApp.texts(receipt).contains(app.getString(R.string.sPaymentReceived)));
        assertEquals(62, Taxi.state(orderId));
    }

    @Test
    public void passengersPaymentReachesTheDriversPayScreen() throws Exception {
        long orderId = driverHomeWithAWaitingOrder();
        // A second order is taken and paid for as well, so the driver has two live orders and the
        // pushes below can be matched to their own order.
        long other = Taxi.call("submitOrder", "userId", passenger, "order", Taxi.order(passenger, 1, "")).get("id").getAsLong();
        for (long id : new long[]{orderId, other}) {
            Taxi.call("driverTakeOrder", "userId", driver, "orderId", id, "state", 10);
            Taxi.call("payForTakeOrder", "userId", driver, "orderId", id, "state", 12);
        }
        // Only the first order is picked up (state 20), which makes it the one shown on the pay
        // screen.
        Taxi.call("pickUpPassenger", "userId", driver, "orderId", orderId, "state", 20);
        // Pushes from the backend reach the app only while PushService runs. The controller is
        // kept so stopPush can end it.
        push = Taxi.push();
        OrderBean order = new Gson().fromJson(backend.BackendServer.instance().travel().order(orderId), OrderBean.class);
        ReadyPayActivity pay = Robolectric.buildActivity(ReadyPayActivity.class,
                new Intent(app, ReadyPayActivity.class).putExtra("orderBean", order)).setup().get();

        // the passenger of his other order cancels it: its receipt opens, this screen stays
        Taxi.call("passengerCancelOrder", "userId", passenger, "orderId", other, "state", 100, "reason", "Plans changed");
        assertTrue(Taxi.started());
        Activity cancelled = StartApp.next();
        assertTrue(StartApp.texts(cancelled).contains("Plans changed"));
        assertFalse(pay.isFinishing());

        // the passenger pays the fare in his app
        Taxi.call("payOrder", "userId", passenger, "payment",
                JsonParser.parseString("{\"orderId\":" + orderId + ",\"price\":30,\"currency\":0,\"state\":70}"), "payMode", JsonParser.parseString("{\"style\":3}"));
        assertTrue(Taxi.started());
        Activity receipt = StartApp.next();
        assertTrue(receipt instanceof OrderDetailActivity);
        assertTrue(StartApp.texts(receipt).contains(app.getString(R.string.sPaySuccessfully)));
        assertTrue(pay.isFinishing());
        assertEquals(70, Taxi.state(orderId));
    }

    @Test
    public void passengerSeesTheDriversTripsAndPlate() throws Exception {
        long orderId = driverHomeWithAWaitingOrder();
        Taxi.call("driverTakeOrder", "userId", driver, "orderId", orderId, "state", 10);
        // The order is taken and picked up without the fee step, and that is enough for the review
        // list to count one trip.
        Taxi.call("pickUpPassenger", "userId", driver, "orderId", orderId, "state", 20);
        OrderBean order = new Gson().fromJson(backend.BackendServer.instance().travel().order(orderId), OrderBean.class);
        Activity reviews = Robolectric.buildActivity(DriverEvaListActivity.class,
                new Intent(app, DriverEvaListActivity.class).putExtra("orderBean", order)).setup().get();
        assertTrue(Taxi.shows(reviews, app.getString(R.string.sTrade, 1)));
        assertTrue(StartApp.texts(reviews).contains("B-TX 42"));
        // No reviews have been written, so the empty-list view is shown.
        assertTrue(reviews.findViewById(com.synoria.trip.R.id.no_eva_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void orderAnotherDriverTookIsRefused() throws Exception {
        long orderId = driverHomeWithAWaitingOrder();
        // A second driver who will win the race for the order.
        long other = Taxi.register("Ed", true);
        // he asked not to see the fee notice again: "I want it" takes the order at once
        SettingUtil.getInstance().saveIsShowNoticepay(app, false);
        // The map screen is given a local copy that says the order is taken by this driver, while
        // the backend gives it to the other driver just after.
        OrderBean order = new Gson().fromJson(backend.BackendServer.instance().travel().order(orderId), OrderBean.class);
        order.setState(2);
        order.setToUserId(driver);
        DriverOperMapActivity map = Robolectric.buildActivity(DriverOperMapActivity.class,
                new Intent(app, DriverOperMapActivity.class).putExtra("orderBean", order)).setup().get();
        Taxi.call("driverTakeOrder", "userId", other, "orderId", orderId, "state", 10);

        // With the fee notice turned off, the click takes the order at once. The backend refuses
        // it: the miss-order toast shows, the other driver stays the taker, no bill row is written
        // for this driver, and no screen is started.
        map.findViewById(com.synoria.trip.R.id.picked_up_passenger_btn).performClick();
        assertTrue(Taxi.toast(app.getString(R.string.sAlertMissOrder)));
        assertEquals(other, backend.BackendServer.instance().travel().order(orderId).get("toUserId").getAsLong());
        assertEquals(0, BillOperDb.getInstance().getBillInfoByUserId(driver).size());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void refusedPapersReopenTheDriverRow() throws Exception {
        StartApp.home();
        long applicant = Taxi.register("Di", false);
        // The applicant is used as a passenger account, since the second argument is false.
        Taxi.useAs(applicant, false);
        // his papers are under review, as his login stored it
        SettingUtil.getInstance().saveUserCertify(2);
        // The refusal further down reaches the app only through the push connection started here.
        push = Taxi.push();
        Activity account = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent(app, UserAccountActivity.class).putExtra("isLogin", true)).setup().get();
        View row = account.findViewById(com.synoria.trip.R.id.rl_taxi_driver);
        TextView certify = (TextView) account.findViewById(com.synoria.trip.R.id.certify);
        assertEquals(app.getString(R.string.sUnderReview), certify.getText().toString());
        // While the papers are under review, the driver row has no click listener, so the user
        // cannot apply again.
        assertFalse(row.hasOnClickListeners());

        backend.BackendServer.instance().travel().refuseDriver(applicant);
        // The refusal travels by push and resets the stored certify value from 2 to 0. The wait
        // polls until the push has been handled.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingUtil.getInstance().getUserCertify() == 0;
            }
        }));
        // The account screen, already open, follows the change: the status text is cleared and the
        // row becomes clickable again.
        assertEquals("", certify.getText().toString());
        assertTrue(row.hasOnClickListeners());
        // the taxi rows stay hidden where the map data offers no taxi service
        assertEquals(View.GONE, account.findViewById(com.synoria.trip.R.id.ll_taxi_driver).getVisibility());
    }
}
