/*
 * Shows a partner cab ride passed in the intent and keeps it current by polling. queryRide asks
 * the server for the ride and copies its state, car and driver fields into the shared
 * ECabOrderBean; showState then redraws the screen and schedules the next poll. The handler and
 * refreshRunnable form the polling loop: onResume starts it, onPause and onDestroy remove pending
 * runs, and the paused flag stops a late answer from redrawing or rescheduling. showState ends the
 * loop on FINISHED by moving to the detail screen, and on CANCELED by not posting another run.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.HttpServicesImp;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

/**
 * Follows a partner cab ride once it has been ordered: its state and, once a car is assigned, the
 * car and the driver's phone. The ride is queried again every 15 seconds; a finished ride opens its
 * detail (to rate the driver). The ride can be cancelled from here.
 */
public class ECabReceiveOrderInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Delay in milliseconds between one answer (or failure) and the next query.
     */
    private static final long REFRESH_MS = 15000;
    private ECabOrderBean orderBean;
    /**
     * Created while the activity is constructed on the main thread, so refreshRunnable runs there
     * and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Set in onPause and cleared in onResume; a query answer that arrives while paused neither
     * redraws nor reschedules, so polling stops off screen until onResume queries again.
     */
    private boolean paused;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            queryRide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.trip.R.layout.taxi_order_info);
        // Every later step needs the ride (queries use its user id and ride reference), so without
        // it the screen closes at once.
        orderBean = (ECabOrderBean) getIntent().getSerializableExtra("eCabOrderBean");
        if (orderBean == null) {
            finish();
            return;
        }
        SetTitleText(R.string.sOrderInfor);
        show(com.synoria.trip.R.id.info_from, orderBean.getDepStreetNum() + " " + orderBean.getDepStreetName() + " " + orderBean.getDepCity());
        show(com.synoria.trip.R.id.info_to, orderBean.getDesStreetNum() + " " + orderBean.getDesStreetName());
        show(com.synoria.trip.R.id.info_time, orderBean.getRideReferencePartner());
        TextView cancel = (TextView) findViewById(com.synoria.trip.R.id.info_action);
        cancel.setText(R.string.sCancelOrder);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(this);
        // The first draw uses the state the bean arrived with; the poll it schedules is removed
        // again when onResume queries at once.
        showState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Queries immediately on each return to the foreground instead of waiting a full interval.
        queryRide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Drops a pending poll; a request already sent may still answer, and paused makes that
        // answer be ignored.
        handler.removeCallbacks(refreshRunnable);
    }

    private void queryRide() {
        // Removes any pending run first, so a query started directly never leaves a second timer
        // queued beside the one its own answer will post.
        handler.removeCallbacks(refreshRunnable);
        HttpServicesImp.getInstance().queryECabRide(orderBean.getUserId(), orderBean.getRideReference(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                // Only a successful answer that holds a ride object updates the bean; otherwise
                // the previous values are redrawn and polling continues.
                if (isSuccess) {
                    try {
                        JSONObject ride = new JSONObject(result).optJSONObject("ride");
                        if (ride != null) {
                            // OrderLogic maps the server's state text to the names showState
                            // compares; optString yields an empty string for a missing key, so an
                            // absent field replaces the earlier value with an empty one.
                            orderBean.seteCabOrderState(OrderLogic.getECabOrderState(ride.optString("state")));
                            orderBean.setCarBrand(ride.optString("carBrand"));
                            orderBean.setCarColor(ride.optString("carColor"));
                            orderBean.setCarId(ride.optString("carID"));
                            orderBean.setDriverPhone(ride.optString("driverPhone"));
                            orderBean.setDriverId(ride.optString("driverId"));
                            orderBean.setFareAmount(ride.optString("fareAmount"));
                        }
                    } catch (Exception e) {
                        // A body that fails to parse leaves the bean as it was; the redraw and the
                        // next poll still follow below.
                        e.printStackTrace();
                    }
                }
                // The activity may have paused or be closing by the time the answer arrives;
                // redrawing then would also restart polling.
                if (!isFinishing() && !paused) {
                    showState();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // On a failed request nothing is redrawn; only the next poll is queued, so the
                // loop keeps going through network errors.
                if (!isFinishing() && !paused) {
                    handler.postDelayed(refreshRunnable, REFRESH_MS);
                }
            }
        });
    }

    private void showState() {
        // A null state counts as empty, which falls through to the waiting-for-response text.
        String state = orderBean.geteCabOrderState() == null ? "" : orderBean.geteCabOrderState();
        // A finished ride passes the updated bean to the detail screen and closes this one;
        // returning here skips postDelayed, so no further polls run.
        if (state.equals("FINISHED")) {
            Intent intent = new Intent(this, ECabOrderDetailActivity.class);
            intent.putExtra("eCabOrderBean", orderBean);
            startActivity(intent);
            finish();
            return;
        }
        int textId;
        // A cancelled ride hides the cancel button and, at the end of this method, is not polled
        // again.
        if (state.equals("CANCELED")) {
            textId = R.string.sCanceled;
            findViewById(com.synoria.trip.R.id.info_action).setVisibility(View.GONE);
        } else if (state.equals("ASSIGNED") || state.equals("APPROACHING") || state.equals("IMMINENT") || state.equals("ARRIVED")) {
            textId = R.string.sWaitingForPickup;
        } else if (state.equals("ONBOARD")) {
            textId = R.string.sOnGoing;
        } else {
            textId = R.string.sWaitingForResponse;
        }
        show(com.synoria.trip.R.id.info_state, getString(textId));
        // Brand then colour, both turned into display text by ECabUtils; trim drops the separator
        // when one part is empty, and when both are empty the extra line is left as it was.
        String car = (ECabUtils.getECabCarBrand(this, orderBean.getCarBrand()) + " "
                + ECabUtils.getECabCarColor(this, orderBean.getCarColor())).trim();
        if (car.length() > 0) {
            String phone = orderBean.getDriverPhone();
            // The phone is appended after two spaces only when it is present and not the literal
            // text null.
            show(com.synoria.trip.R.id.info_extra, TextUtils.isEmpty(phone) || "null".equals(phone) ? car : car + "  " + phone);
        }
        if (!state.equals("CANCELED")) {
            handler.postDelayed(refreshRunnable, REFRESH_MS);
        }
    }

    private void show(int viewId, String text) {
        // Blank or whitespace-only text leaves the view untouched, so a value shown earlier stays
        // rather than being cleared.
        if (!TextUtils.isEmpty(text) && text.trim().length() > 0) {
            TextView tv = (TextView) findViewById(viewId);
            tv.setText(text.trim());
            tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The cancellation is handled by OrderLogic; this screen changes its own display only
        // through later polls.
        OrderLogic.cancelECalOrder(this, orderBean);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending poll so the handler does not run a query for a destroyed activity.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }
}
