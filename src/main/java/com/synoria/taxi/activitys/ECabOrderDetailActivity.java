/*
 * Shows one taxi order received in the launching Intent and lays out the screen according to the
 * order's state string. onCreate sets the layout and binds the title and scroll view, then
 * getIntentData reads the order and calls the show* helpers, which reveal and fill the sections
 * for that state. The search button is shared between two flows. For a NOT_CREATE order it sends a
 * prepay request and hands the updated order to ECabReceiveOrderInfoActivity. Otherwise, once the
 * comment box has been bound, it posts a comment using the star value held in rating. Clicks on
 * the driver row open the driver's comment list, a phone call or an SMS.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECabOrderDetailActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private static final String TAG = "ECabOrderDetailActivity";
    private Context mContext;
    private TextView title;
    /**
     * Each of these views is looked up only by the helper for the current state, so fields
     * belonging to other states stay null; the CANCELED branch checks driverInfoView for this
     * reason before hiding it.
     */
    private View cancelView, driverInfoView, startEndLayout, searchBtn, ratingView, evaView;
    private TextView carBrand, carColor, driverNameTv, startPos, endPos, driverCarryPassCountTv,
            driverLicensePlateTv, complainText, showPayInfo, showOrderMoney, driverScoreTv;
    private ECabOrderBean eCabOrderBean;
    private View orderCountView;
    private EditText textEdit;
    private RatingBar selectRatingBar, driverStarRatingBar;
    /**
     * Starts at 5, so a comment sent without touching the bar carries five stars; onRatingChanged
     * overwrites it, and it is cast to int when sent.
     */
    private float rating = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.d(TAG, "onCreate: debug");
        setContentView(R.layout.activity_ecab_order_detail);
        // initView has to run before getIntentData, because getIntentData writes to title.
        initView();
        getIntentData();
    }

    public void initView() {
        title = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        ScrollView scrollView = (ScrollView) findViewById(hei.permission.R.id.scrollView);
        scrollView.setOnTouchListener(listTouchListener);
    }

    /**
     * Y position of the last ACTION_DOWN; the move branch measures drag distance from it.
     */
    private float downY;
    // Hides the keyboard when the scroll view is touched or dragged
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    Tools.hideKeyBoard(mContext);
                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float disY = moveY - downY;
                    // Only a drag of more than 2 dp, converted to pixels for this screen, counts
                    // as a scroll, so a small jitter during a tap does not hide the keyboard a
                    // second time.
                    if (Math.abs(disY) > Tools.dp2Px(ECabOrderDetailActivity.this, 2)) {
                        Tools.hideKeyBoard(mContext);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
            // normally.
            return false;
        }
    };

    /**
     * Fills the driver and route sections, then reveals cancel_view; a null order leaves the
     * screen unchanged.
     */
    private void showCancelView(ECabOrderBean mEcabOrderBean) {
        if (mEcabOrderBean != null) {
            showDriverView(mEcabOrderBean);
            showDepDesView(mEcabOrderBean);
            cancelView = findViewById(R.id.cancel_view);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    private void showDriverView(ECabOrderBean mEcabOrderBean) {
        driverInfoView = findViewById(R.id.driver_info_view);
        driverInfoView.setOnClickListener(this);

        carBrand = (TextView) driverInfoView.findViewById(R.id.car_brand);
        carColor = (TextView) driverInfoView.findViewById(R.id.car_color);
        driverStarRatingBar = (RatingBar) driverInfoView.findViewById(R.id.show_star);
        driverScoreTv = (TextView) driverInfoView.findViewById(R.id.score_tv);

        driverLicensePlateTv = (TextView) driverInfoView.findViewById(R.id.license_plate_tv);
        driverCarryPassCountTv = (TextView) driverInfoView.findViewById(R.id.carry_passenger_count_tv);
        // The phone counts as missing when it is null, empty or the literal text "null". In that
        // case the call and SMS rows are hidden and get no listener, so onClick never receives
        // their ids.
        if (mEcabOrderBean.getDriverPhone() == null || TextUtils.isEmpty(mEcabOrderBean.getDriverPhone()) || mEcabOrderBean.getDriverPhone().equals("null")) {
            driverInfoView.findViewById(R.id.rl_call).setVisibility(View.GONE);
            driverInfoView.findViewById(R.id.rl_send_msg).setVisibility(View.GONE);
        } else {
            driverInfoView.findViewById(R.id.rl_call).setOnClickListener(this);
            driverInfoView.findViewById(R.id.rl_send_msg).setOnClickListener(this);
        }

        // This checks the activity's field rather than the parameter, so the plate, brand and
        // colour are filled only after getIntentData has stored the order.
        if (eCabOrderBean != null) {
            driverLicensePlateTv.setText(mEcabOrderBean.getCarRegistration());
            // Colour and brand values from the order are turned into display strings by ECabUtils
            // before they are shown.
            String carColorString = ECabUtils.getECabCarColor(mContext, mEcabOrderBean.getCarColor());
            String carBrandString = ECabUtils.getECabCarBrand(mContext, mEcabOrderBean.getCarBrand());
            carBrand.setText(carBrandString);
            carColor.setText(carColorString);
        }

    }

    public void showDepDesView(ECabOrderBean eCabOrderBean) {
        if (eCabOrderBean != null) {
            startEndLayout = findViewById(R.id.start_end_layout);
            startEndLayout.setVisibility(View.VISIBLE);
            startPos = (TextView) findViewById(R.id.depatture_adress_tv);
            endPos = (TextView) findViewById(R.id.destination_adress_tv);
            // Each address line has the form "number name-city", for example "12 Main
            // St-Springfield".
            String depString = eCabOrderBean.getDepStreetNum() + " " + eCabOrderBean.getDepStreetName() + "-" + eCabOrderBean.getDepCity();
            String desString = eCabOrderBean.getDesStreetNum() + " " + eCabOrderBean.getDesStreetName() + "-" + eCabOrderBean.getDepCity();
            startPos.setText(depString);
            endPos.setText(desString);
        }
    }

    public void getIntentData() {
        // The order arrives as a Serializable under "eCabOrderBean", which is the same key onClick
        // uses when it passes the order on.
        eCabOrderBean = (ECabOrderBean) getIntent().getSerializableExtra("eCabOrderBean");

        // The state string selects the layout. PAYED, and any state not listed here, leaves the
        // inflated layout untouched apart from the title and scroll setup done in initView.
        switch (eCabOrderBean.geteCabOrderState()) {
            case "NOT_CREATE":
                showDepDesView(eCabOrderBean);
                title.setText(mContext.getString(com.common.utils.R.string.sSubmitOrder));
                showSubmitView(eCabOrderBean);
                break;
            case "PAYED":
                break;
            case "CANCELED":
                showDepDesView(eCabOrderBean);
                title.setText(mContext.getString(com.common.utils.R.string.sCanceled));
                showCancelView(eCabOrderBean);
                // showCancelView has just looked up the driver row and given it listeners; hiding
                // it again leaves a canceled order showing only the route and the cancel section.
                if (driverInfoView != null)
                    driverInfoView.setVisibility(View.GONE);
                break;
            case "FINISHED":
                title.setText(mContext.getString(com.common.utils.R.string.sAssessDriver));
                showDriverView(eCabOrderBean);
                showSendEvaView(eCabOrderBean);
                break;
            case "COMMENTED":
                title.setText(mContext.getString(com.common.utils.R.string.sCompleted));
                showEvaView(eCabOrderBean);
                break;

        }
    }

    /**
     * Prepares a not-yet-created order for submission. It shows the fare and the search button,
     * limits the rating bar to five whole stars and hides the driver row, which has no driver data
     * yet.
     */
    private void showSubmitView(final ECabOrderBean eCabOrderBean) {
        searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        searchBtn.setVisibility(View.VISIBLE);
        showOrderMoney = (TextView) findViewById(R.id.show_order_money);
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);
        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);
        selectRatingBar.setOnRatingBarChangeListener(this);
        showPayInfo = (TextView) findViewById(R.id.show_pay_info_text);
        orderCountView = findViewById(R.id.order_count_view);
        orderCountView.setVisibility(View.VISIBLE);
        findViewById(R.id.driver_info_view).setVisibility(View.GONE);
        // The complain text is relabelled as a cancel action, and a click passes this same order
        // to OrderLogic.cancelECalOrder.
        TextView cancelText = (TextView) findViewById(R.id.complain);
        cancelText.setText(mContext.getString(com.common.utils.R.string.sCancel));
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderLogic.cancelECalOrder(mContext, eCabOrderBean);
            }
        });
        if (eCabOrderBean != null) {
            showPayInfo.setText(mContext.getString(com.common.utils.R.string.sSuccessPayment));
            // The fare is formatted by Tools.operFloat and followed by a currency sign.
            showOrderMoney.setText(Tools.operFloat(eCabOrderBean.getFareAmount(), "0", 1) + "￥");
        }

    }

    /**
     * Used for FINISHED orders. It reveals the editable comment box and rating bar and binds
     * textEdit, and only once textEdit is bound does the comment branch of onClick do anything.
     */
    private void showSendEvaView(ECabOrderBean eCabOrderBean) {
        evaView = findViewById(R.id.eva_text_container);
        evaView.setVisibility(View.VISIBLE);
        findViewById(R.id.rating_bar).setVisibility(View.VISIBLE);
        textEdit = (EditText) findViewById(R.id.text_edit);
        View evaEditTextContainer = findViewById(R.id.eva_text_container);
        evaEditTextContainer.setVisibility(View.VISIBLE);
        ratingView = findViewById(R.id.rating_bar);
        searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        searchBtn.setVisibility(View.VISIBLE);
        orderCountView = findViewById(R.id.order_count_view);
        orderCountView.setVisibility(View.VISIBLE);
        showPayInfo = (TextView) findViewById(R.id.show_pay_info_text);
        showOrderMoney = (TextView) findViewById(R.id.show_order_money);
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);
        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);
        selectRatingBar.setOnRatingBarChangeListener(this);
        if (eCabOrderBean != null) {
            showPayInfo.setText(mContext.getString(com.common.utils.R.string.sSuccessPayment));
            showOrderMoney.setText(Tools.operFloat(eCabOrderBean.getFareAmount(), "0", 1) + "¥");
        }

    }

    /**
     * Used for COMMENTED orders. It shows a read-only rating and text and fetches the stored
     * comment from the server. setIsIndicator(true) blocks user input, so onRatingChanged and
     * rating are not involved here.
     */
    private void showEvaView(ECabOrderBean eCabOrderBean) {
        evaView = findViewById(R.id.eva_model);
        evaView.setVisibility(View.VISIBLE);
        findViewById(R.id.rating_bar).setVisibility(View.VISIBLE);
        final TextView showEva = (TextView) findViewById(R.id.show_eva);
        showEva.setVisibility(View.VISIBLE);
        ratingView = findViewById(R.id.rating_bar);
        ratingView.setVisibility(View.VISIBLE);
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);
        selectRatingBar.setStepSize(1);
        selectRatingBar.setIsIndicator(true);

        orderCountView = findViewById(R.id.order_count_view);
        orderCountView.setVisibility(View.VISIBLE);
        showPayInfo = (TextView) findViewById(R.id.show_pay_info_text);
        showOrderMoney = (TextView) findViewById(R.id.show_order_money);
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);

        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);
        if (eCabOrderBean != null) {
            showPayInfo.setText(mContext.getString(com.common.utils.R.string.sSuccessPayment));
            showOrderMoney.setText(Tools.operFloat(eCabOrderBean.getFareAmount(), "0", 1) + "¥");
        }

        // Fills the driver row so the plate, brand and colour sit beside the stored comment.
        showDriverView(eCabOrderBean);

        long userId = SettingUtil.getInstance().getUserId();
        // The comment is looked up by the ride reference, the current user id and the driver id,
        // which is sent as a string.
        HttpServicesImp.getInstance().getECabOrderComment(eCabOrderBean.getRideReference(), userId, "" + eCabOrderBean.getDriverId(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSucess) {
                Log.d(TAG, "onSuccess: -->" + result);
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // The reply is read as {"root":[{"content":..., "grade":...}, ...]} and only
                    // the first entry is used; a missing root or an empty array leaves the comment
                    // blank and the stars at their layout value.
                    JSONArray jsonArray = jsonObject.optJSONArray("root");
                    if (jsonArray == null) {
                        return;
                    }
                    if (jsonArray.length() > 0) {
                        JSONObject evaObj = (JSONObject) jsonArray.get(0);
                        String evaContent = evaObj.optString("content");
                        showEva.setText(evaContent);
                        int grade = evaObj.optInt("grade");
                        // optInt yields 0 when "grade" is absent, which clears the indicator
                        // stars; a grade of 4 shows four stars.
                        selectRatingBar.setRating(grade);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d(TAG, "onFailure: -->" + msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // The state comparison uses the field, so it reflects the order as received; after
                // a successful submit the state becomes PREPAYED and this screen closes.
                if (eCabOrderBean.geteCabOrderState().equals("NOT_CREATE")) {
                    DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
                    HttpServicesImp.getInstance().prePayECabRideSucceed(eCabOrderBean, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSucess) {
                            // The dialog is dismissed before isSucess is checked, so it closes
                            // whichever way the submit turns out.
                            DialogShowLogic.dimissDialog();
                            if (isSucess) {
                                try {
                                    JSONObject jsonObj = new JSONObject(result);
                                    String orderId = jsonObj.optString("orderID");
                                    eCabOrderBean.setOrderID(orderId);
                                    eCabOrderBean.setRideReference(jsonObj.optString("rideReference"));
                                    eCabOrderBean.setRideReferencePartner(jsonObj.optString("rideReferencePartner"));
                                    // The new identifiers and the PREPAYED state are written into
                                    // the bean before it is put in the Intent, so the next screen
                                    // receives the order as it now stands.
                                    eCabOrderBean.seteCabOrderState("PREPAYED");
                                    String orderID = jsonObj.optString("orderID");
                                    eCabOrderBean.setOrderID(orderID);
                                    Intent intent = new Intent(mContext, ECabReceiveOrderInfoActivity.class);
                                    intent.putExtra("eCabOrderBean", eCabOrderBean);
                                    mContext.startActivity(intent);
                                    // Finishing removes this screen from the back stack, so
                                    // pressing back on the next screen does not reopen the submit
                                    // view.
                                    ECabOrderDetailActivity.this.finish();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Tools.showToast(mContext.getString(com.common.utils.R.string.sAlertSubmitOrderFail));
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            DialogShowLogic.dimissDialog();
                            Tools.showToast(mContext.getString(com.common.utils.R.string.sAlertSubmitOrderFail));

                        }
                    });
                } else {
                    // textEdit is bound only by showSendEvaView, so this branch posts a comment
                    // only for a FINISHED order.
                    if (textEdit != null) {
                        String inputEva = textEdit.getText().toString().trim();
                        DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
                        // The float rating is cast to int; a bar value of 4.0 is sent as 4, and an
                        // untouched bar sends 5.
                        OrderLogic.addECabOrderComment(mContext, eCabOrderBean, (int) rating, inputEva, new HttpServicesImp.HttpRequestCallBack() {
                            @Override
                            public void onSuccess(String result, boolean isSucess) {
                                DialogShowLogic.dimissDialog();
                                // The screen closes on any onSuccess callback, whatever isSucess
                                // holds.
                                finish();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                DialogShowLogic.dimissDialog();
                                Tools.showToast(com.common.utils.R.string.sSendFail);
                            }
                        });
                    }
                }

                break;
            case R.id.driver_info_view:
                // Tapping the driver row opens ECabCommentListActivity with the same order under
                // the same key.
                Intent intent = new Intent(this, ECabCommentListActivity.class);
                intent.putExtra("eCabOrderBean", eCabOrderBean);
                mContext.startActivity(intent);
                break;
            case R.id.rl_send_msg:
                // The phone is checked again at click time before it goes to PhoneUtils.
                if (eCabOrderBean != null && !TextUtils.isEmpty(eCabOrderBean.getDriverPhone())) {
                    PhoneUtils.sendSMS(mContext, eCabOrderBean.getDriverPhone());
                }
                break;
            case R.id.rl_call:
                if (eCabOrderBean != null && !TextUtils.isEmpty(eCabOrderBean.getDriverPhone())) {
                    PhoneUtils.callPhoneNumber(mContext, eCabOrderBean.getDriverPhone());
                }
                break;

        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
        // The value is read from the bar itself. Dragging to 0 resets the bar to 1, which fires
        // this listener again and stores 1, so a comment never carries zero stars.
        rating = ratingBar.getRating();
        if (rating == 0) {
            selectRatingBar.setRating(1f);
        }
    }
}
