/*
 * Shows the fare-payment screen for one taxi order and keeps it in step with pushes about that
 * order while it is visible. onCreate loads the default payment mode and registers a cancel
 * listener. It then reads the order from the launching intent, or fetches it by id, and builds the
 * views; drivers get a cash button and submit text, passengers get a payment-mode selector.
 * Between onResume and onPause a PushReceiver handles payment, price, cancellation and
 * cash-receipt broadcasts, either refreshing the price or forwarding to the order detail screen
 * and closing this one. The orderBean, payBean, balance and enterPay fields are shared by these
 * callbacks, the click handlers and the submit path.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.receivers.PushReceiver;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.OrderInfoBean;
import com.synoria.taxi.bean.PaymentBean;
import com.synoria.taxi.bean.ProductPriceBean;
import com.synoria.taxi.bean.TradeOrderBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back button, the payment-mode row and the cancel-order text;
 * the confirm and cash buttons get their own anonymous listeners.
 */
public class ReadyPayActivity extends BaseActivity implements OnClickListener {

    /**
     * Read from SettingUtil.isDriverUI in getIntentData; it decides which buttons initView shows
     * and which branch submitClick takes.
     */
    private boolean isDriver;
    private OrderBean orderBean;
    /**
     * Null means no default payment mode is stored. A selection returned from
     * PaymentModeSelectActivity replaces it.
     */
    private DefaultPaymentModeBean payBean;
    private TextView payByText;
    private EditText enterPay;
    private View showSelectLayout;
    private ScrollView scrollView;
    private Context context;
    private TextView confirmButton;
    private TextView cancelOrderBtn;
    private long userId;
    /**
     * Read once in initData and not refreshed afterwards, so onClick and the prefilled-price check
     * in submitClick see the value from onCreate.
     */
    private float balance;
    private boolean isClickNoti;
    private View crashBtn;
    private PaymentBean paymentBean;
    /**
     * Request code for the cancel screen; this value and REQUEST_DRIVER_CANCEL_ORDER are both
     * accepted as result codes that close this screen.
     */
    public static final int REQUEST_CODE_PASSENGER_CANCEL_ORDER = 501;
    public static final int REQUEST_DRIVER_CANCEL_ORDER = 601;
    private PushReceiver pushReceiver;
    /**
     * Y position of the last ACTION_DOWN, shared by onTouchEvent and listTouchListener to measure
     * drag distance.
     */
    private float downY;
    /**
     * onResume acts on the stored external pay result only when this equals 1, and resets it to 0
     * on every resume.
     */
    private int flag = 0;
    /**
     * True when the passenger types the amount; false when the field is prefilled from the order's
     * price.
     */
    private boolean isPassengerPay;
    /**
     * Registered in onCreate and removed in onDestroy; it closes this screen only when the
     * cancelled order's id matches, and expects obj to be a Long, since any other type fails the
     * cast.
     */
    private OrderLogic.CancelOrderListener cancelOrderListener = new OrderLogic.CancelOrderListener() {

        @Override
        public void onCancel(Object obj) {
            if (obj != null) {
                long orderId = (Long) obj;
                if (orderId == orderBean.getOrderId()) {
                    finish();
                }
            }
        }
    };
    /**
     * Ignores broadcasts without an orderBean extra; all other handling splits on whether the
     * pushed order is the one shown here.
     */
    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            OrderBean intentOrder = (OrderBean) intent.getSerializableExtra("orderBean");
            Intent realIntent;
            if (intentOrder != null) {
                if (intentOrder.getOrderId() == orderBean.getOrderId()) {
                    if ("push.action.passenger.success.pay.trip".equals(action)) {
                        // Payment succeeded: the forwarded intent is started with
                        // FLAG_ACTIVITY_SINGLE_TOP so an existing top instance is reused, payment
                        // listeners are told, then this screen closes.
                        realIntent = intent.getParcelableExtra("realIntent");
                        realIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(realIntent);
                        PaymentLogic.notifyChange(orderBean.getOrderId());
                        finish();

                    } else if ("push.action.driver.input.trip.price".equals(action)) {
                        // Replaces the field so a later submit uses the pushed order; the raw
                        // price is shown here, while initView converts it with Tools.getShowPrice.
                        orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
                        enterPay.setText(orderBean.getPrice() + "");
                        enterPay.setFocusable(true);

                    } else if ("push.action.order.canceled".equals(action)) {
                        // Cancelled: opens the detail screen with pageCode 3, tells cancel
                        // listeners, and finishes.
                        Intent cancelIntent = new Intent(ReadyPayActivity.this, OrderDetailActivity.class);
                        cancelIntent.putExtra("pageCode", 3);
                        cancelIntent.putExtra("orderBean", intentOrder);
                        startActivity(cancelIntent);
                        OrderLogic.notifyCancelOrderChange(intentOrder.getOrderId());
                        finish();

                    } else if ("push.action.driver.has.cash.receipts".equals(action)) {
                        // Cash receipt recorded: opens the detail screen with pageCode 2 and
                        // notifies payment listeners before finishing.
                        Intent crashIntent = new Intent(ReadyPayActivity.this, OrderDetailActivity.class);
                        crashIntent.putExtra("orderBean", intentOrder);
                        crashIntent.putExtra("pageCode", 2);
                        startActivity(crashIntent);
                        PaymentLogic.notifyChange(intentOrder.getOrderId());
                        finish();
                    }
                } else {
                    // A push for a different order starts its forwarded intent, unless the action
                    // is the picked-up-passenger one; this screen stays open.
                    if (!action.equals("push.action.picked_up_passenger")) {
                        realIntent = intent.getParcelableExtra("realIntent");
                        startActivity(realIntent);
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_ready_pay);
        // Loaded before initData has set userId, so initPayment loads it again with the field.
        payBean = PaymentOperDb.getInstance().getDefaultPayment(SettingUtil.getInstance().getUserId(), true);
        OrderLogic.addCancelOrderListener(cancelOrderListener);
        // Order matters: initData fills userId and balance; getIntentData sets context and builds
        // the views; initPayment then rewrites the pay-by text using the balance.
        initData();
        getIntentData();
        initPayment();
    }

    private void initData() {
        userId = SettingUtil.getInstance().getUserId();
        balance = PaymentOperDb.getInstance().getBalance(userId);
    }

    /**
     * Set in getIntentData only when the order message equals the exact string, trailing space
     * included; it makes the price read-only and shows the time and distance breakdown.
     */
    private boolean isCarOrder = false;

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is made on each resume and unregistered in onPause, so every
        // registration has one matching unregistration.
        pushReceiver = new PushReceiver(pushListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("push.action.passenger.success.pay.trip");
        filterIntent.addAction("push.action.driver.input.trip.price");
        filterIntent.addAction("push.action.order.canceled");
        filterIntent.addAction("push.action.driver.has.cash.receipts");
        // From API 33 the receiver can be registered as not exported, so broadcasts from other
        // apps do not reach it; before that, only senders holding this app's permission do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, filterIntent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filterIntent, PushReceiver.PERMISSION, null);
        }

        // The keyboard is raised only for editable prices; car orders keep the field
        // non-focusable.
        Tools.setPricePoint(enterPay);
        if (!isCarOrder) {
            Tools.showSoftInput(enterPay, this);
        }
        if (flag == 1) {
            // The stored result is overwritten before it is compared, so one result is acted on
            // only once. A value of "0" restarts payment with the paymentBean from the last
            // submit; any other value just dismisses the progress dialog.
            String result = SettingUtil.getInstance().getWeChatPayResult();
            SettingUtil.getInstance().setWeChatPayResult("01");
            if (result.equals("0")) {
                OrderLogic.passengerStartPay(context, paymentBean, orderBean, payBean);

            } else {
                DialogShowLogic.dimissDialog();
            }
        }
        flag = 0;
    }

    /**
     * Four cases. No default and a non-zero balance shows the balance; no default and a zero
     * balance builds a style 3 bean with an empty account; a style 1 default with a zero balance
     * adds the not-enough note; anything else uses getShowString. Example: no default and balance
     * 12.5 gives the balance label, two spaces, 12.5, a space and the price unit.
     */
    private void initPayment() {
        payBean = PaymentOperDb.getInstance().getDefaultPayment(userId, true);
        if (payBean == null) {
            // Exact float comparison, so only a balance of exactly 0 counts as empty.
            if (balance != 0) {
                payByText.setText(getResources().getString(com.common.utils.R.string.sBalance) + "  " + balance + " " + UnitConvert.getPriceUnit(2));
            } else {

                payBean = new DefaultPaymentModeBean();
                payBean.setAccountNumber("");
                payBean.setUserId(userId);
                payBean.setAccuontId(0);
                payBean.setStyle(3);
                payBean.setId(0);
                payByText.setText(getShowString(payBean));
            }
        } else if (payBean.getStyle() == 1 && balance == 0) {
            payByText.setText(getResources().getString(com.common.utils.R.string.sBalance) + "  " + balance + " " + UnitConvert.getPriceUnit(2) + "(" + getString(com.common.utils.R.string.sBalanceNotEnough) + ")");
        } else {
            payByText.setText(getShowString(payBean));
        }
    }

    /**
     * A touch down always hides the keyboard. A move more than 2 dp from downY hides it too; for
     * example, down at 100 px and move to 107 px hides it where 2 dp is 6 px. Returning false
     * leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                float disY = moveY - downY;
                if (Math.abs(disY) > Tools.dp2Px(this, 2)) {
                    Tools.hideKeyBoard(context);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                Tools.hideKeyBoard(context);
                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver exists only while the screen is in
        // the foreground.
        unregisterReceiver(pushReceiver);
    }

    private void getIntentData() {
        // Assigned first because initView and the later dialogs and toasts use context.
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
            isDriver = SettingUtil.getInstance().isDriverUI();
            isPassengerPay = intent.getBooleanExtra("isPassengerPay", false);
            isClickNoti = intent.getBooleanExtra("isClickNoti",false);
            if (orderBean != null) {
                // Equality is exact, so a message differing by case or spacing leaves isCarOrder
                // false.
                if (orderBean.getMessage() != null && orderBean.getMessage().equals("Car driver order ")) {
                    isCarOrder = true;
                }
                initView(orderBean);

            } else {
                // Without an order extra, the order is fetched by the "orderId" extra (default 0),
                // and the callback stores it and builds the views.
                long orderId = intent.getLongExtra("orderId", 0);
                long userId = SettingUtil.getInstance().getUserId();
                OrderLogic.getOrderBeanByOrderId(this, userId, orderId, new OrderBeanListener() {

                    @Override
                    public OrderBean setOrderBean(OrderBean orderBean) {
                        ReadyPayActivity.this.orderBean = orderBean;
                        initView(orderBean);
                        return null;
                    }

                });
            }
        }
    }

    private void initView(OrderBean orderBean) {
        TextView currencyText = (TextView) findViewById(R.id.currency_text);
        currencyText.setText(Tools.getShowUnit());
        TextView title = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        enterPay = (EditText) findViewById(R.id.enter_pay);

        // Editable orders take focus at once; car orders are made non-focusable, and their
        // keyboard would show no full-screen extract view.
        if (!isCarOrder) {
            enterPay.setFocusable(true);
            enterPay.setFocusableInTouchMode(true);
            enterPay.requestFocus();
        } else {
            enterPay.setFocusable(false);
            enterPay.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        showSelectLayout = findViewById(R.id.pay_select_layout);
        confirmButton = (TextView) findViewById(R.id.comfirm_buttton);
        cancelOrderBtn = (TextView) findViewById(R.id.cancel_order_text);
        cancelOrderBtn.setOnClickListener(this);
        int state = orderBean.getState();

        View back = findViewById(com.common.utils.R.id.btnBack);
        back.setOnClickListener(this);
        payByText = (TextView) findViewById(R.id.pay_by);
        // Tapping confirm only shows the sBuyNotSupport toast.
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Tools.showToast(com.common.utils.R.string.sBuyNotSupport);
            }
        });
        crashBtn = findViewById(R.id.in_cash_btn);
        crashBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the orderBean passed into initView, captured at build time, not the field
                // as later replaced by a price push.
                inCashClick(orderBean);
            }
        });

        // Initial pay-by text; initPayment, run after this on the direct path, may replace it.
        if (payBean == null) {
            payByText.setText(context.getText(com.common.utils.R.string.sClickToAddPaymentMethord));
        } else {
            payByText.setText(getShowString(payBean));
        }
        // Passengers see the selector. When they enter the amount, the field is left for typing;
        // otherwise it is prefilled with the order price converted by Tools.getShowPrice for the
        // order's currency.
        if (!isDriver) {
            showSelectLayout.setVisibility(View.VISIBLE);
            title.setText(com.common.utils.R.string.sPayFare);

            if (isPassengerPay) {
                enterPay.setFocusable(true);
            } else {
                float showPrice = Tools.getShowPrice(orderBean.getPrice(), orderBean.getCurrency());
                enterPay.setText(showPrice + "");
            }
            showSelectLayout.setOnClickListener(this);
            confirmButton.setText(getText(com.common.utils.R.string.sConfirmPay));
            crashBtn.setVisibility(View.GONE);
        } else {
            crashBtn.setVisibility(View.VISIBLE);
            title.setText(com.common.utils.R.string.sPay);
            confirmButton.setText(getText(com.common.utils.R.string.sSubmit));
            showSelectLayout.setVisibility(View.GONE);
        }

        String text = enterPay.getText().toString();
        // Puts the cursor after any prefilled text.
        enterPay.setSelection(text.length());
        scrollView = (ScrollView) findViewById(hei.permission.R.id.scrollView);
        // Touches on the scroll view hide the keyboard through listTouchListener.
        scrollView.setOnTouchListener(listTouchListener);

        View timeDistanceView = findViewById(R.id.time_distance_view);
        // Only car orders show the time and distance breakdown.
        if (isCarOrder) {
            timeDistanceView.setVisibility(View.VISIBLE);
            if (orderBean != null)
                initTimeDistanceView(timeDistanceView);
        }
    }

    /**
     * Splits the displayed price 75% to distance and the rest to time, then divides each share by
     * the current per-km and per-minute rate. Example: price 40 gives 30 for distance and 10 for
     * time; at 2 per km and 0.5 per minute that reads 15 km and 20 min. It reads the orderBean
     * field.
     */
    public void initTimeDistanceView(View view) {
        TextView taxiTime = (TextView) view.findViewById(R.id.taxi_time);
        TextView distance = (TextView) view.findViewById(R.id.taxi_distance);
        TextView timePriceText = (TextView) view.findViewById(R.id.time_price);
        TextView distancePriceText = (TextView) view.findViewById(R.id.distance_price);

        float price = orderBean.getPrice();
        price = Tools.getShowPrice(price, orderBean.getCurrency());
        // operation codes: 2 subtract, 3 multiply, 4 divide
        float distancePrice = Tools.operFloat(price, 0.75f, 3);
        float timePrice = Tools.operFloat(price, distancePrice, 2);
        timePriceText.setText(Tools.getShowUnit() + timePrice);
        distancePriceText.setText(Tools.getShowUnit() + distancePrice);

        float distanceKm = Tools.operFloat(distancePrice, Tools.getCurLanDistancePrice(), 4);
        float timeMinute = Tools.operFloat(timePrice, Tools.getCurLanTimePrice(), 4);
        String time = timeMinute + " min * " + Tools.getShowUnit() + " " + Tools.getCurLanTimePrice() + "/min";
        String errMessage = getResources().getString(com.common.utils.R.string.sTimeFee, time);
        taxiTime.setText(errMessage);

        String distanceText = distanceKm + " km * " + Tools.getShowUnit() + " " + Tools.getCurLanDistancePrice() + "/km";
        String distanceMsg = getResources().getString(com.common.utils.R.string.sDistanceFee, distanceText);
        distance.setText(distanceMsg);

    }

    /**
     * Shows a processing dialog, parses the typed amount, and stops with a toast if it is not a
     * number; then validates and builds a PaymentBean by role.
     */
    public void submitClick(OrderBean orderBean) {
        DialogShowLogic.showDialog(context, context.getString(com.common.utils.R.string.sProcessing), true);
        String enterString = enterPay.getText().toString();
        float price;
        try {
            price = Float.parseFloat(enterString);
        } catch (Exception e) {
            Toast.makeText(context, getText(com.common.utils.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
            return;
        }
        paymentBean = new PaymentBean();
        if (isDriver) {
            // Accepted range is 0.01 to 1,000,000 inclusive; anything outside only shows a toast.
            if (enterString.equals("") || price < 0.01f || price > 1000000) {
                Toast.makeText(context, getText(com.common.utils.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
            } else {

                paymentBean.setPrice(price);
                paymentBean.setCurrency(UnitConvert.getCurrentCurrency());
                paymentBean.setOrderId(orderBean.getOrderId());
                // Payment state comes from Tools.getOrderServerState(60), and the payee is the
                // order's toUserId. The order is updated with the same price and currency before
                // OrderLogic.driverSendPrice.
                paymentBean.setState(Tools.getOrderServerState(60));
                paymentBean.setUserId(orderBean.getToUserId());

                orderBean.setPrice(price);
                orderBean.setCurrency(UnitConvert.getCurrentCurrency());
                OrderLogic.driverSendPrice(this, paymentBean, orderBean);
            }
        } else {
            if (orderBean != null) {
                // The typed amount goes into both paymentBean and orderBean. A style 1 mode is
                // then checked against a freshly read balance: balance 5 and amount 8 shows the
                // not-enough toast and stops.
                if (isPassengerPay) {
                    String passengerString = enterPay.getText().toString().trim();
                    float passengerPrice = Float.parseFloat(passengerString);
                    if (passengerString.equals("") || passengerPrice < 0.01f || passengerPrice > 1000000) {
                        Toast.makeText(context, getText(com.common.utils.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();
                        return;
                    } else {
                        paymentBean.setPrice(passengerPrice);
                        paymentBean.setCurrency(UnitConvert.getCurrentCurrency());
                        orderBean.setPrice(passengerPrice);
                    }
                    if (payBean != null && payBean.getStyle() == 1 &&
                            PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId()) < passengerPrice) {
                        Toast.makeText(this, getString(com.common.utils.R.string.sBalanceNotEnough), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // No payment mode chosen: prompt the user to add one and stop.
                    if (payBean == null) {
                        Toast.makeText(this, getString(com.common.utils.R.string.sClickToAddPaymentMethord), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // The typed text only passes the range check; the amount charged is taken from
                    // orderBean.getPrice().
                    String passengerString = enterPay.getText().toString().trim();
                    float passengerPrice = Float.parseFloat(passengerString);
                    if (passengerString.equals("") || passengerPrice < 0.01f || passengerPrice > 1000000) {
                        Toast.makeText(context, getText(com.common.utils.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        paymentBean.setPrice(orderBean.getPrice());
                        orderBean.setCurrency(UnitConvert.getCurrentCurrency());
                        orderBean.setPrice(orderBean.getPrice());
                    }

                    // Compares the cached balance with the amount parsed at the top of the method.
                    if (payBean != null && payBean.getStyle() == 1 && balance < price) {
                        Toast.makeText(this, getString(com.common.utils.R.string.sBalanceNotEnough), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (payBean == null) {
                        Toast.makeText(this, getString(com.common.utils.R.string.sClickToAddPaymentMethord), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Shared by both passenger paths: the payer is the order's fromUserId.
                paymentBean.setCurrency(UnitConvert.getCurrentCurrency());
                paymentBean.setOrderId(orderBean.getOrderId());
                paymentBean.setUserId(orderBean.getFromUserId());
                // Styles 3, 4 and 5 take the other branch; every other style starts payment
                // through OrderLogic.passengerStartPay.
                if (payBean.getStyle() != 3 && payBean.getStyle() != 4 && payBean.getStyle() != 5) {
                    OrderLogic.passengerStartPay(context, paymentBean, orderBean, payBean);
                } else {

                    DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sProcessing), false);
                    TradeOrderBean bean = new TradeOrderBean();
                    bean.setPayType(payBean.getStyle());
                    bean.setUserId(SettingUtil.getInstance().getUserId());
                    OrderInfoBean orderInfoBean = new OrderInfoBean();
                    orderInfoBean.setCurrency(UnitConvert.getCurrentCurrency());
                    orderInfoBean.setToUserId(1);
                    orderInfoBean.setProductType(101);
                    ProductPriceBean productPriceBean = new ProductPriceBean(orderBean.getOrderId(), 0.01f, 1);
                    List<ProductPriceBean> products = new ArrayList<>();
                    products.add(productPriceBean);
                    orderInfoBean.setProductInfor(products);
                    orderInfoBean.setReceiptAmount(0.01f);
                    orderInfoBean.setTotalAmount(0.01f);
                    List<OrderInfoBean> beans = new ArrayList<>();
                    beans.add(orderInfoBean);
                    bean.setOrderInfor(beans);
                }
            }
        }

    }

    /**
     * Records a cash payment for the order's full price, with the state from
     * Tools.getOrderServerState(62) and the order's toUserId as user. The local order is set to
     * state 62 before OrderLogic.payByCrash.
     */
    public void inCashClick(OrderBean orderBean) {
        float price = orderBean.getPrice();
        PaymentBean cashPaymentBean = new PaymentBean();
        cashPaymentBean.setPrice(price);
        cashPaymentBean.setCurrency(UnitConvert.getCurrentCurrency());
        cashPaymentBean.setOrderId(orderBean.getOrderId());
        cashPaymentBean.setState(Tools.getOrderServerState(62));
        cashPaymentBean.setUserId(orderBean.getToUserId());
        orderBean.setState(62);
        OrderLogic.payByCrash(this, cashPaymentBean, orderBean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.common.utils.R.id.btnBack:
                finish();
                break;

            // Opens the selector with the current mode. The balance option is clickable only when
            // the cached balance is non-zero; the choice returns under request code 200.
            case R.id.pay_select_layout:
                Intent intent = new Intent();
                if (balance == 0) {
                    intent.putExtra("isBalanceClickabel", false);
                } else {
                    intent.putExtra("isBalanceClickabel", true);
                }
                intent.putExtra("isShowBalance", true);
                intent.setClass(this, PaymentModeSelectActivity.class);
                intent.putExtra("data", payBean);
                this.startActivityForResult(intent, 200);
                break;
            case R.id.cancel_order_text:
                // The cancel screen receives the order and reports back under
                // REQUEST_CODE_PASSENGER_CANCEL_ORDER.
                Intent cancelIntent = new Intent();
                cancelIntent.setClass(this, CancelOrderActivity.class);
                cancelIntent.putExtra("orderBean", orderBean);
                int state = orderBean.getState();

                this.startActivityForResult(cancelIntent, REQUEST_CODE_PASSENGER_CANCEL_ORDER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                // Only result code 300 with a non-null "payment" extra replaces payBean; otherwise
                // the previous mode and text stay.
                if (resultCode == 300) {
                    if (data != null) {
                        payBean = (DefaultPaymentModeBean) data.getSerializableExtra("payment");
                        if (payBean != null) {
                            payByText.setText(getShowString(payBean));
                        }
                    }
                }
                break;
            case REQUEST_CODE_PASSENGER_CANCEL_ORDER:
                // Either cancel result code closes this screen; any other result, such as backing
                // out, keeps it open.
                if (resultCode == REQUEST_CODE_PASSENGER_CANCEL_ORDER) {
                    finish();
                } else if (resultCode == REQUEST_DRIVER_CANCEL_ORDER) {
                    finish();
                }
                break;
        }
    }

    /**
     * Style 1 shows the balance label, three spaces and a freshly read balance, e.g. 20.0; styles
     * 3 and 4 show only the style name; every other style adds three spaces and the account's
     * display number.
     */
    public String getShowString(DefaultPaymentModeBean paybean) {
        String payByText = "";
        if (paybean.getStyle() == 1) {
            payByText = getResources().getString(com.common.utils.R.string.sBalance) + "   " + PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId());
        } else if (paybean.getStyle() == 4 || paybean.getStyle() == 3) {
            payByText = getString(paybean.getStyleString());
        } else {
            payByText = getString(paybean.getStyleString()) + "   " + paybean.getNumberDisplay();
        }
        return payByText;
    }

    /**
     * Same keyboard-hiding rules as onTouchEvent, sharing downY; returning false lets the scroll
     * view still scroll.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float disY = moveY - downY;
                    if (Math.abs(disY) > Tools.dp2Px(ReadyPayActivity.this, 2)) {
                        Tools.hideKeyBoard(context);
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    Tools.hideKeyBoard(context);
                    break;
                case MotionEvent.ACTION_UP:

                    break;
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so it does not outlive this activity.
        OrderLogic.removeCancelOrderListener(cancelOrderListener);
    }
}
