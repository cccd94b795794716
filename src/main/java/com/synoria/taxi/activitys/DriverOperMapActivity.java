/*
 * Runs the driver's map screen for one order: the OrderBean from the intent, refreshed from
 * TaxiOperDb, chooses by its state (2, 12 or 20) which panels show and which CTopWnd route calls
 * are posted to the shared zorroHandler. Button clicks move the order from state 2 to 12 to 20
 * through server requests, and each success re-runs showViewByOrderState. Work posted to
 * zorroHandler passes its results back through mHandler messages, which then update the views.
 * Receivers, the direction sensor and the logic listeners are registered in onCreate or onResume
 * and released in the matching onDestroy or onPause. Push, payment, cancel and arrival events can
 * close the screen.
 */
package com.synoria.taxi.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.DriverTimer;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.db.TaxiOperDb;
import com.synoria.db.UserOperDb;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver.GpsStatueChangeListener;
import com.synoria.receivers.PushReceiver;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.OrderLogic.ArrivedListener;
import com.synoria.taxi.logic.OrderLogic.CancelOrderListener;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.taxi.logic.PaymentLogic.PaymentListener;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.DireSensorUtil.DirectionListener;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack;
import com.synoria.utils.MathLib;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.Calendar;

/**
 * Implements View.OnClickListener so that every button registered in initView is routed through
 * the single onClick switch.
 */
public class DriverOperMapActivity extends BaseMapActivity implements View.OnClickListener{
   
    /**
     * Returned from getMapContainer.
     */
    private FrameLayout mapContainer;
    //order operation
    private ImageView compassImg;
    private View llCompass;
    private View showInfoBtn;
    private View bottomView;
        private View llBottomBtn;
        private View orderInfoView;
            private TextView passengerDepTv;
            private TextView passengerDesTv;
            private TextView taxiDisTv;
            private TextView taxiDisUnitTv;
            private TextView taxiWaitTimeTv;
            private TextView taxiWaitTimeUnitTv;
            private TextView taxiTimeTv;
        private View orderDistanceInfoView;
                //arrive
                private View llOrderDistanceInfoView;
                private TextView distanceText;
                private TextView timerText;
        private View llPickedUpPassenger;

        private View cancelOrderBtn;
        private Button pickedUpBtn;
    private View recenterImg;

    private View menuBtn;
    private View driverTopView;

    private ScrollView topInfoScrollView;
    private View llTopInfo;
        private View passengerPhotoInfo;
            private ImageView passengerGenderImg;
            private CircleImageView passengerPhotoImg;
        private TextView passengerName;
        private TextView topTitleTv;
    private View driverTimerView;
    //order info
    private TextView orderDepTv;
    private TextView orderDesTv;
    private TextView orderPeopleCountTv;
    private TextView orderTimeTv;
    private View llLeaveMsg;
    private TextView leaveMsgTv;
    private ImageView leaveMsgImg;
        private View passengerInfoView;
            private ImageView callImg;
            private ImageView sendMsgImg;
    
    private Button wantButton;

    /**
     * Current order; replaced by the stored copy in showViewByOrderState and by pushed copies with
     * the same order id in pushListener.
     */
    private OrderBean mOrderBean;

    //receiver
    private PushReceiver pushReceiver;
    private DireSensorUtil sensorUtil;

    private GPSBroadcastReceiver gpsReceiver;

    private GpsStatusChangeReceiver gpsStatusChangeReceiver;
    /**
     * Starts at 4, so the first reported status that differs from 4 updates the compass image.
     */
    private int lastGpsStatue=4;
    /**
     * Acts only when the GPS status value changes. Status 1 sets the theme drawable at index 84
     * directly. Any other value posts CHANGE_COMPASS_IMG so that mHandler sets the drawable at
     * index 85.
     */
    private GpsStatueChangeListener gpsStatueListener=new GpsStatueChangeListener() {

        @Override
        public void gpsStatueChange(int statue) {
            if (lastGpsStatue!=statue) {
                if (statue==1) {
                    TypedArray typedArray=ThemeChangeLogic.getViewTyped(DriverOperMapActivity.this);
                    compassImg.setImageDrawable(typedArray.getDrawable(84));
                    typedArray.recycle();
                }else {
                    mHandler.sendEmptyMessage(CHANGE_COMPASS_IMG);
                }
                lastGpsStatue=statue;
            }
        }
    };
    
    /**
     * Closes the screen only when the paid order id (a Long) equals this order's id. A null
     * result, or another order's id, is ignored.
     */
    private PaymentListener paymentListener=new PaymentListener() {
        
        @Override
        public void onPaySuccess(Object result) {
            if (result!=null) {
                long destId=(Long)result;
                if (destId==mOrderBean.getOrderId()) {
                    finish();
                }
            }
        }
    };
    
    /**
     * Unlike the payment and cancel listeners, this closes the screen on any arrival notification
     * without checking the order id.
     */
    private ArrivedListener arrivedListener=new ArrivedListener() {
        
        @Override
        public void onArrived(Object result) {
            finish();
        }
    };
    
    /**
     * Same id check as paymentListener: only a cancel for this order finishes the activity.
     */
    private CancelOrderListener cancelOrderListener=new CancelOrderListener() {
        
        @Override
        public void onCancel(Object result) {
            if (result!=null) {
                long destId=(Long)result;
                if (destId==mOrderBean.getOrderId()) {
                    finish();
                }
            }
        }
    };
    
    /**
     * Last sensor heading used by direListener, so small changes can be skipped.
     */
    private int lastDegree;
    /**
     * Toggled by the compass button and cleared when the map is dragged. While true, sensor
     * headings rotate the map.
     */
    private boolean isCompassMode;
    /**
     * Touch position at the last down event. ACTION_MOVE measures drag distance from this point,
     * not from the previous move.
     */
    float lastX;
    float lastY;

    /**
     * Order matters: the intent data and views must be loaded before the receivers, whose
     * callbacks read mOrderBean and the views, and before the orientation block below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_taxi_driver_oper_map);
        EventBus.getDefault().register(this);
        getIntentData();
        initView();
        // GPS status broadcasts go to gpsStatueListener. This receiver stays registered until
        // onDestroy.
        gpsStatusChangeReceiver=new GpsStatusChangeReceiver(gpsStatueListener);
        IntentFilter gpsStatusFilter=new IntentFilter();
        gpsStatusFilter.addAction("com.synoria.trip.action.gps.status.change");
        registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
        // These listeners are static registrations in the logic classes, so onDestroy removes each
        // one.
        PaymentLogic.addPaymentListener(paymentListener);
        OrderLogic.addCancelOrderListener(cancelOrderListener);
        OrderLogic.addArrivedListener(arrivedListener);
        // Position broadcasts drive gpsListener, which refreshes guidance info in states 20 and
        // 30.
        gpsReceiver=new GPSBroadcastReceiver(gpsListener);
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, filter);
        // Same layout as landscape() and portrait(), applied once at start because the activity
        // may be created already in landscape. In landscape the info scroll is capped at 80dp and
        // replaced by the show-info button.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
            params.height=Tools.dp2Px(this, 80.0F);
            topInfoScrollView.setLayoutParams(params);
            if (llTopInfo.getVisibility()==View.VISIBLE) {
                llTopInfo.setVisibility(View.GONE);
            }
            if (showInfoBtn.getVisibility()==View.GONE) {
                showInfoBtn.setVisibility(View.VISIBLE);
            }
        }else {
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
            params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
            topInfoScrollView.setLayoutParams(params);
        }
    }

    /**
     * The "orderBean" extra may be absent. mOrderBean then stays null and showViewByOrderState
     * does nothing.
     */
    private void getIntentData() {
        mOrderBean=(OrderBean) getIntent().getSerializableExtra("orderBean");
    }

    /**
     * Binds the views and attaches this activity as click listener. The title and several ids come
     * from the com.common.utils R class, not the app's own R.
     */
    private void initView() {
        mapContainer = (FrameLayout) findViewById(R.id.map_container);

        topTitleTv = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        topTitleTv.setText(com.common.utils.R.string.sOrderInfor);

        driverTopView = findViewById(R.id.driver_top_view);
        llCompass = findViewById(R.id.taxi_ll_compass);
        compassImg = (ImageView)findViewById(R.id.taxi_compass);
        bottomView = findViewById(R.id.bottom_view);
        llBottomBtn = findViewById(R.id.ll_bottom_btn);
        llOrderDistanceInfoView = findViewById(R.id.ll_order_distance_info_view);
        orderDistanceInfoView = findViewById(R.id.order_distance_info_view);
        llPickedUpPassenger = findViewById(R.id.ll_picked_up_passenger);

        topInfoScrollView = (ScrollView) findViewById(R.id.top_info_scroll_view);
        llTopInfo = findViewById(R.id.ll_top_info);

        orderInfoView = findViewById(R.id.order_info_view);
        orderDepTv = (TextView)findViewById(R.id.order_dep_tv);
        orderDesTv = (TextView)findViewById(R.id.order_des_tv);
        orderPeopleCountTv = (TextView)findViewById(R.id.order_people_count_tv);
        orderTimeTv = (TextView)findViewById(R.id.order_time_tv);
        llLeaveMsg = findViewById(R.id.ll_leave_msg);
        leaveMsgTv = (TextView)findViewById(R.id.leave_msg_tv);
        leaveMsgImg = (ImageView)findViewById(R.id.leave_msg_img);
        cancelOrderBtn = findViewById(R.id.cancel_order_btn);

        passengerInfoView = findViewById(R.id.passengers_info_view);
        driverTimerView = findViewById(R.id.driver_timer_layout);
        passengerPhotoInfo = findViewById(R.id.driver_info_view);
        passengerPhotoImg = (CircleImageView)findViewById(R.id.passenger_photo);
        passengerName = (TextView)findViewById(R.id.passenger_name);
        passengerGenderImg = (ImageView)findViewById(R.id.passenger_gender_img);
        passengerDepTv = (TextView)findViewById(R.id.depatture_adress_tv);
        passengerDesTv = (TextView)findViewById(R.id.destination_adress_tv);
        taxiDisTv = (TextView)findViewById(R.id.taxi_speed_tv);
        taxiDisUnitTv = (TextView)findViewById(R.id.taxi_speed_unit_tv);
        taxiWaitTimeTv = (TextView)findViewById(R.id.taxi_distance_tv);
        taxiWaitTimeUnitTv = (TextView)findViewById(R.id.taxi_distance_unit_tv);
        taxiTimeTv = (TextView)findViewById(R.id.taxi_time_tv);
        callImg = (ImageView)findViewById(R.id.call_img);
        sendMsgImg = (ImageView)findViewById(R.id.send_msg_img);

        cancelOrderBtn = findViewById(R.id.cancel_order_btn);
        showInfoBtn = findViewById(R.id.show_info_btn);
        
        pickedUpBtn=(Button)findViewById(R.id.picked_up_passenger_btn);
        pickedUpBtn.setOnClickListener(this);
        // Starts with the sIWant label. The state-20 branch relabels it sArrived, and its clicks
        // act only in state 20.
        wantButton = (Button)findViewById(R.id.taxi_pay_btn);
        wantButton.setText(com.common.utils.R.string.sIWant);
        wantButton.setOnClickListener(this);
        
        View navigationImg=findViewById(R.id.navi_img);
        navigationImg.setOnClickListener(this);
        recenterImg = findViewById(R.id.recenter_img);
        recenterImg.setOnClickListener(this);

        menuBtn = findViewById(R.id.order_menu_btn);
        menuBtn.setOnClickListener(this);
        findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
        cancelOrderBtn.setOnClickListener(this);
        wantButton.setOnClickListener(this);
        compassImg.setOnClickListener(this);
        wantButton.setOnClickListener(this);
        showInfoBtn.setOnClickListener(this);
        
        callImg.setOnClickListener(this);
        sendMsgImg.setOnClickListener(this);
        
        // Updated from DriverTimer events in onEventMainThread.
        timerText=(TextView) findViewById(R.id.driver_text_view);
        distanceText= (TextView) findViewById(R.id.driver_distance_text);
    }

    private void setTransportView() {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            
            @Override
            public void run() {
                int distance=CTopWnd.GetPathDistance();
                int pathTime=CTopWnd.GetPathTime();
                Message msg=new Message();
                Bundle bundle=new Bundle();
                bundle.putInt("distance",distance);
                bundle.putInt("time", pathTime);
                msg.setData(bundle);
                msg.what=REFRESH_DIANTANCE_INFO;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Paired with onPause. Recalculation is allowed, the push receiver and direction sensor are
     * created fresh on each resume, and the views are rebuilt from the order's current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                    CTopWnd.SetRecalculateAllowed(true);
                    CTopWnd.ShowNavigationPath();
            }
        });
        pushReceiver = new PushReceiver(pushListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("push.action.order.canceled");
        filterIntent.addAction("push.action.passenger.success.pay.trip");
        // Other apps' broadcasts are kept out, as in ReadyPayActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, filterIntent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filterIntent, PushReceiver.PERMISSION, null);
        }
        // Recreated here because onPause unregisters the sensor and sets the field to null.
        sensorUtil=new DireSensorUtil(this);
        sensorUtil.registerSensorListener(direListener);
        showViewByOrderState();
    }

    /**
     * Sets the addresses from the current bean, then reloads the order from TaxiOperDb by order id
     * and the logged-in user id. A stored copy, when found, replaces mOrderBean, so its state
     * chooses the branch below. That is why the state change for 20 is written to the database
     * before this is called again.
     */
    private void showViewByOrderState() {
        if (mOrderBean != null) {
            passengerDepTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDepAdd()));
            passengerDesTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDesAdd()));
            OrderBean storedOrder=TaxiOperDb.getInstance().getOrderById(mOrderBean.getOrderId(), SettingUtil.getInstance().getUserId());
            if (storedOrder!=null) {
                mOrderBean=storedOrder;
            }
            if (recenterImg.getVisibility()==View.GONE) {
                recenterImg.setVisibility(View.VISIBLE);
            }
            int orderState = mOrderBean.getState();
            // Top info is shown for every state, including ones not handled by the switch.
            llTopInfo.setVisibility(View.VISIBLE);
            switch (orderState) {
                // State 2 shows the order summary with the take button, hides cancel and the
                // bottom bar, and plans a route from departure to destination.
                case 2:
                    passengerInfoView.setVisibility(View.GONE);
                    orderInfoView.setVisibility(View.VISIBLE);
                    orderDistanceInfoView.setVisibility(View.GONE);
                    llPickedUpPassenger.setVisibility(View.VISIBLE);

                    cancelOrderBtn.setVisibility(View.GONE);
                    llBottomBtn.setVisibility(View.GONE);
                    pickedUpBtn.setText(com.common.utils.R.string.sIWant);
                    topTitleTv.setText(com.common.utils.R.string.sOrderInfor);
                    if (showInfoBtn.getVisibility()==View.VISIBLE) {
                        showInfoBtn.setVisibility(View.GONE);
                    }
                    PositionLogic.showTaxiAround();
                    initOrderInfo();
                    // The departure is set as route point 0 and the destination as point 1, both
                    // in Mercator coordinates converted from (lat = Y, lon = X). The view is then
                    // set to fit the route plan with angle 0 and applied.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            MPoint pointDep = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
                            MPoint pointDes = MathLib.LatLon2Mercat(mOrderBean.getDesY(), mOrderBean.getDesX());
                            CTopWnd.ProcessClickForRoutePlan(0, pointDep.x, pointDep.y, 0);
                            CTopWnd.ProcessClickForRoutePlan(1, pointDes.x, pointDes.y, 0);
                            CTopWnd.SetLevelCenterForRouteplan();
                            CTopWnd.SetPosStyle(2);
                            CTopWnd.SetMode(0);
                            CTopWnd.SetAngle(0);//direction
                            CTopWnd.Apply();
                            SynoriaApplication.m_topWnd.JavaUpdate(0);
                        }
                    });

                    
                    break;
                 // State 12 shows the passenger card with the sPickedUp button and cancel, marks
                 // the passenger at the departure point, and leaves navigation simulation.
                 case 12:
                    pickedUpBtn.setText(com.common.utils.R.string.sPickedUp);
                    if (passengerPhotoInfo.getVisibility()==View.GONE) {
                        passengerPhotoInfo.setVisibility(View.VISIBLE);
                    }
                    passengerInfoView.setVisibility(View.VISIBLE);
                    orderInfoView.setVisibility(View.GONE);
                    orderDistanceInfoView.setVisibility(View.GONE);
                    llPickedUpPassenger.setVisibility(View.VISIBLE);
                    cancelOrderBtn.setVisibility(View.VISIBLE);
                    llBottomBtn.setVisibility(View.VISIBLE);
                    topTitleTv.setText(com.common.utils.R.string.sPickUP);
                    if (showInfoBtn.getVisibility()==View.VISIBLE) {
                        showInfoBtn.setVisibility(View.GONE);
                    }
                    PositionLogic.hideAllIconOnMap();
                    // Uses the logged-in user as the driver id and the order's fromUserId as the
                    // passenger.
                    initPassengerInfo(SettingUtil.getInstance().getUserId(), mOrderBean.getFromUserId());
                    MPoint pointDep = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
                    // Order id and passenger id are narrowed to int for the marker call.
                    PositionLogic.showPassengerPos((int)mOrderBean.getOrderId(), (int)mOrderBean.getFromUserId(), true, pointDep.x, pointDep.y);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            CTopWnd.ExitNaviSimu(true);
                        }
                    });
                    // Resets the map view around the departure point, in mode 2.
                    OrderLogic.backToDefault(2, pointDep.x, pointDep.y, true, compassImg);
                    break;
                // State 20 shows remaining distance and time, hides the pick-up row and the
                // recenter button, and starts routing to the destination.
                case 20:
                    wantButton.setText(com.common.utils.R.string.sArrived);
                    llBottomBtn.setVisibility(View.VISIBLE);
                    if (passengerPhotoInfo.getVisibility()==View.VISIBLE) {
                        passengerPhotoInfo.setVisibility(View.GONE);
                    }
                    passengerInfoView.setVisibility(View.VISIBLE);
                    orderInfoView.setVisibility(View.GONE);
                    orderDistanceInfoView.setVisibility(View.VISIBLE);
                    llPickedUpPassenger.setVisibility(View.GONE);
                    cancelOrderBtn.setVisibility(View.VISIBLE);
                    topTitleTv.setText(com.common.utils.R.string.sOnGoing);
                    if (showInfoBtn.getVisibility()==View.VISIBLE) {
                        showInfoBtn.setVisibility(View.GONE);
                    }
                    if (recenterImg.getVisibility()==View.VISIBLE) {
                        recenterImg.setVisibility(View.GONE);
                    }
                    // Centres the default view on the current car position, in mode 1.
                    MPoint point=CTopWnd.GetCarPosition();
                    OrderLogic.backToDefault(1, point.x, point.y, true, compassImg);
                    PositionLogic.hideAllIconOnMap();
                    calcutRoute(false);
                    // Posted after calcutRoute's runnable on the same handler, so the guidance
                    // info is read after the path calculation call has run.
                    SynoriaApplication.zorroHandler.post(arriedInfoRunn);
                    break;
                default:
                    break;
            }
        }   
    }
    
    /**
     * Posts path calculation on zorroHandler. True routes to the departure. False routes to the
     * destination and also turns on navigation simulation.
     */
    private void calcutRoute(final boolean isDep)
    {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (isDep) {
                    MPoint point = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
                    CTopWnd.CalculatePath(point.x, point.y, 0, 7);
                }else {
                    MPoint point = MathLib.LatLon2Mercat(mOrderBean.getDesY(), mOrderBean.getDesX());
                    CTopWnd.CalculatePath(point.x, point.y, 0, 7);
                    CTopWnd.OnNaviSimu(true, true);
                }
            }
        });
    }
    
    /**
     * EventBus subscriber, registered in onCreate and unregistered in onDestroy. Each DriverTimer
     * event refreshes the elapsed-time text and the distance from the shared taxiDistance value.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(DriverTimer event) {
        if (event!=null) {
            long time=event.getTime();
            timerText.setText(Tools.formatMiss(time));
            distanceText.setText(UnitConvert.ChangeUnit(SynoriaApplication.taxiDistance));
        }
    }

    /**
     * Fills the order-summary panel shown in state 2.
     */
    private void initOrderInfo() {
        if (mOrderBean != null) {
            orderDepTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDepAdd()));
            orderDesTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDesAdd()));

            // Only counts above 1 use the plural sPassengers string. Otherwise sPassenger is used.
            if (mOrderBean.getPassengerNum()!=null&&mOrderBean.getPassengerNum().intValue()>1) {
                orderPeopleCountTv.setText(mOrderBean.getPassengerNum()+" "+getString(com.common.utils.R.string.sPassengers));
            }else {
                orderPeopleCountTv.setText(mOrderBean.getPassengerNum()+" "+getString(com.common.utils.R.string.sPassenger));
            }

            // Order type 0 shows the sNow text instead of a formatted time.
            long time = mOrderBean.getTime();
            orderTimeTv.setText(mOrderBean.getOrderType().intValue() == 0 ? getString(com.common.utils.R.string.sNow)
                    : DateUtils.longToStr(time, DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE));

            // The leave-message row is hidden when the message is null or empty.
            String leaveStr = mOrderBean.getMessage();
            if (TextUtils.isEmpty(leaveStr)) {
                llLeaveMsg.setVisibility(View.GONE);
            }else{
                llLeaveMsg.setVisibility(View.VISIBLE);
                leaveMsgTv.setText(leaveStr);
            }
        }
    }

    /**
     * Country code and mobile joined with no separator, for example "+1" and "5550100" give
     * "+15550100". It is null until a passenger record has been loaded, and the call and SMS
     * buttons pass it as it is.
     */
    private String passengerMobile;
    /**
     * Two-phase load. The cached UserOperDb record fills the card at once, then
     * UserLogic.getPassengerInfo's callback overwrites the fields with fresh data.
     */
    private void initPassengerInfo(long driverId, long passengerId) {
        UserInfoBean dbUserInfo = UserOperDb.getInstance().getUserInfo(passengerId);
        if (dbUserInfo!=null) {
            passengerMobile=dbUserInfo.getCountryCode()+dbUserInfo.getMobile();
            passengerName.setText(dbUserInfo.getNickName());
            // Gender 1 and 2 select the male and female icons. Any other value leaves the current
            // icon.
            if (dbUserInfo.getGender() == 1) {
                passengerGenderImg.setImageResource(com.common.utils.R.drawable.icon_male);
            } else if (dbUserInfo.getGender() == 2) {
                passengerGenderImg.setImageResource(com.common.utils.R.drawable.icon_female);
            }
            String nativeImgUrl = dbUserInfo.getNativeImageUrl();
            if(!TextUtils.isEmpty(nativeImgUrl) && new File(nativeImgUrl).exists()) {
                passengerPhotoImg.setImageBitmap(BitmapFactory.decodeFile(nativeImgUrl));
            }
        }
        UserLogic.getPassengerInfo(this, driverId, passengerId, new UserInfoListener() {
            
            @Override
            public void getUserInfo(Object userInfo) {
                UserInfoBean userBean = (UserInfoBean) userInfo;
                if (userBean != null) {
                    passengerMobile=userBean.getCountryCode()+userBean.getMobile();
                    passengerName.setText(userBean.getNickName());
                    if (userBean.getGender() == 1) {
                        passengerGenderImg.setImageResource(com.common.utils.R.drawable.icon_male);
                    } else if (userBean.getGender() == 2) {
                        passengerGenderImg.setImageResource(com.common.utils.R.drawable.icon_female);
                    }

                    // Taken from the cached record captured above, so a remote result does not
                    // trigger a download when a local avatar file already exists.
                    String nativeImageUrl = null;
                    if (dbUserInfo !=null) {
                        nativeImageUrl = dbUserInfo.getNativeImageUrl();
                    }

                    String imageUrl = userBean.getImage();
                    // The avatar is downloaded only when there is no readable local file and the
                    // server record has an image URL.
                    if ((TextUtils.isEmpty(nativeImageUrl) || !new File(nativeImageUrl).exists()) && !TextUtils.isEmpty(imageUrl)) {
                        UserLogic.downloadAvatar(DriverOperMapActivity.this, imageUrl, userBean, passengerPhotoImg);
                    }
                } else {
                    // A null callback result shows a fixed failure toast and leaves any cached
                    // values on screen.
                    Toast.makeText(DriverOperMapActivity.this, "获取乘客信息失败", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Undoes onResume: recalculation is disallowed, the push receiver is unregistered, and the
     * sensor is released and set to null so onResume builds a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SynoriaApplication.zorroHandler.post(new Runnable() {
            
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(false);
            }
        });
        unregisterReceiver(pushReceiver);
        if (sensorUtil != null) {
            sensorUtil.unregisterSensorListener();
            sensorUtil = null;
        }
    }

    /**
     * Lets the top info scroll size itself to its content again.
     */
    @Override
    public void portrait() {
        super.portrait();
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
        topInfoScrollView.setLayoutParams(params);
    }

    /**
     * Caps the top info at 80dp and swaps it for the show-info button, matching the landscape
     * branch of onCreate.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void landscape() {
        super.landscape();
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        params.height=Tools.dp2Px(this, 80.0F);
        topInfoScrollView.setLayoutParams(params);
        if (llTopInfo.getVisibility()==View.VISIBLE) {
            llTopInfo.setVisibility(View.GONE);
        }
        if (showInfoBtn.getVisibility()==View.GONE) {
            showInfoBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches require the result code to equal the request code. Any other pair is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_PAY_CODE is the code handed to OrderLogic.driverTakeOrder. This result applies
        // the same state-12 switch as that call's success callback.
        if (requestCode==REQUEST_PAY_CODE&&resultCode==REQUEST_PAY_CODE) {
            passengerInfoView.setVisibility(View.VISIBLE);
            orderInfoView.setVisibility(View.GONE);
            orderDistanceInfoView.setVisibility(View.GONE);
            llPickedUpPassenger.setVisibility(View.VISIBLE);
            menuBtn.setVisibility(View.VISIBLE);
            cancelOrderBtn.setVisibility(View.VISIBLE);
            topTitleTv.setText(com.common.utils.R.string.sPickUP);
            mOrderBean.setState(12);
            showViewByOrderState();
        }else if (requestCode == REQUEST_DRIVER_CANCEL_ORDER && resultCode == REQUEST_DRIVER_CANCEL_ORDER) {
            PositionLogic.hideAllIconOnMap();
            finish();
        }
    }

    private final int REQUEST_PAY_CODE = 301;
    private final int REQUEST_DRIVER_CANCEL_ORDER = 601;
    /**
     * Set when a drag passes the threshold, so the following up or cancel event restores the
     * hidden controls.
     */
    private boolean isMove=false;
    /**
     * Map touch callbacks. Dragging hides the on-screen controls and lifting the finger restores
     * them, while rotation keeps the compass icon in line with the map angle.
     */
    private GestureCallBack mapGesture=new GestureCallBack() {
        @Override
        public void upCallBack(int mode) {
            // Mode 5 also rotates the compass icon when the touch ends, using the map's final
            // angle.
            if (mode == 5) {
                float angle = CTopWnd.GetAngle();
                Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
            }
        }
    
        @Override
        public void onScrollEnd() {
            
        }
    
        @Override
        public void doubleClick() {
            
        }
    
        @Override
        public void callResult(Object obj, boolean isLongPressed) {
            
        }
    
        @Override
        public void callBack(int action, int mode, android.view.MotionEvent event) {
        switch (action) {
        // A first or additional finger down records the start point and collapses the top info
        // panel.
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            if (llTopInfo.getVisibility()==View.VISIBLE) {
                llTopInfo.setVisibility(View.GONE);
                
            }
            break;
        
            
        case MotionEvent.ACTION_MOVE:
            // Only modes 3, 5, 4 and 2 count as dragging.
            if(mode == 3
            || mode == 5
            || mode == 4
            || mode == 2)
            {
                float disx = event.getX() - lastX;
                float disy = event.getY() - lastY;
                float dis = (float) Math.sqrt(disx*disx + disy*disy);
                // The threshold is 3dp in pixels. At density 2 that is 6px, so a move of (4, 5) px
                // gives about 6.4px and hides the controls, while (3, 4) gives 5px and does not.
                if(dis > Tools.dp2Px(DriverOperMapActivity.this, 3)) {
                    Debuglog.d("zhangyue", "MotionEvent.ACTION_MOVE>10");
                    CTopWnd.SetPosStyle(2);
                    isMove = true;
                    if(llCompass.getVisibility() == View.VISIBLE) {
                        llCompass.setVisibility(View.GONE);
                    }
                    bottomView.setVisibility(View.GONE);
                    driverTopView.setVisibility(View.GONE);
                    showInfoBtn.setVisibility(View.GONE);
                    llTopInfo.setVisibility(View.GONE);
                    // Any drag leaves compass mode, so sensor headings stop rotating the map.
                    isCompassMode = false;
                }
            }
            break;
    
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        case  MotionEvent.ACTION_POINTER_UP:
                // Controls hidden by a drag come back together, recenter included. The show-info
                // button is made visible on every release, whether or not the map was dragged.
                if(isMove) {
                    llCompass.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    driverTopView.setVisibility(View.VISIBLE);
                    recenterImg.setVisibility(View.VISIBLE);
                    isMove = false;
                }
                showInfoBtn.setVisibility(View.VISIBLE);
                if (showInfoBtn.getVisibility()==View.GONE) {
                    showInfoBtn.setVisibility(View.VISIBLE);
                }
            break;
        }
    }
    
        @Override
        public void clickSubway() {
            
        }
    
        // Keeps the compass icon in line with the map angle during rotation gestures.
        @Override
        public void onRotating() {
            float angle = CTopWnd.GetAngle();
            Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
        }
    };
    /**
     * Acts only in compass mode. The compass mode is set to 1, then a RotateMapRunnable for the
     * new heading is posted after removeFromHandle clears the previous one.
     */
    private DirectionListener direListener=new DirectionListener() {
        
        @Override
        public void onDirection(int degree) {
            if (isCompassMode) {
                int disdegree = degree - lastDegree;
                CTopWnd.SetCompassMode(1);
                // When the map already has a positive angle, changes of 1 degree or less are
                // skipped. For example, lastDegree 90 and degree 91 give a difference of 1, so no
                // rotation is posted. At an angle of zero or below, every heading is applied.
                if(CTopWnd.GetAngle() > 0) {
                    if(Math.abs(disdegree) > 1) {
                        RotateMapRunnable.removeFromHandle();
                        RotateMapRunnable runnable = new RotateMapRunnable(degree, compassImg, 0);
                        SynoriaApplication.zorroHandler.post(runnable);
                    }
                }else {
                    RotateMapRunnable.removeFromHandle();
                    RotateMapRunnable runnable = new RotateMapRunnable(degree, compassImg, 0);
                    SynoriaApplication.zorroHandler.post(runnable);
                }
                // Updated on every compass-mode event, including skipped ones, so the difference
                // is always measured against the latest reading.
                lastDegree = degree;
            }
        }
    };

    /**
     * Single click handler for every view registered in initView. It branches on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears map icons before closing, as the hardware back key does in onKeyDown.
            case com.common.utils.R.id.btnBack:
                PositionLogic.hideAllIconOnMap();
                finish();
                break;
            // Rotates the map back to north from its current angle (converted with
            // Tools.radia2Degree), restores the default map style, and hides this button until it
            // is shown again.
            case R.id.recenter_img:
                MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
                MapLogic.backToDefaultStyle();
                recenterImg.setVisibility(View.GONE);
                break;
            // The cancel screen gets the order and the driver flag. Its
            // REQUEST_DRIVER_CANCEL_ORDER result is handled in onActivityResult.
            case R.id.cancel_order_btn:
                Intent cancelIntent = new Intent(this, CancelOrderActivity.class);
                cancelIntent.putExtra("orderBean",mOrderBean);
                cancelIntent.putExtra("isDriver",true);
                startActivityForResult(cancelIntent, REQUEST_DRIVER_CANCEL_ORDER);
                break;
            // Compass button cycle. A rotated map, at any nonzero angle including negative, is
            // reset to zero and compass mode ends. At angle zero the click toggles compass mode,
            // and turning it off also resets the rotation.
            case R.id.taxi_compass:
                float angle = CTopWnd.GetAngle();
                if (Math.abs(angle) > 0) {
                    int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                    MapLogic.setMapRoate2Zero(degree, compassImg);
                    isCompassMode = false;
                } else {
                    if(isCompassMode) {
                        isCompassMode = false;
                        int degree =  (int) Tools.radia2Degree(CTopWnd.GetAngle());
                        MapLogic.setMapRoate2Zero(degree, compassImg);
                    }else {
                        isCompassMode = true;
                    }
                }
                break;
            // Re-opens the top info panel that landscape layout and touches collapse.
            case R.id.show_info_btn:
                showInfoBtn.setVisibility(View.GONE);
                llTopInfo.setVisibility(View.VISIBLE);
                break;
            case R.id.order_menu_btn:
                Intent orderIntent = new Intent(this, DriverMainListActivity.class);
                startActivity(orderIntent);
                break;
            // The same button advances the order: state 2 takes the order (to 12), state 12
            // reports pick-up (to 20). Other states do nothing.
            case R.id.picked_up_passenger_btn:
                if (mOrderBean.getState()==2) {
                    DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sProcessing),false);
                    // On success the views switch to the state-12 layout and are rebuilt. The
                    // progress dialog is dismissed only in that success path.
                    OrderLogic.driverTakeOrder(this, mOrderBean, REQUEST_PAY_CODE, new HttpRequestCallBack() {
                        
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (isSuccess) {
                                passengerInfoView.setVisibility(View.VISIBLE);
                                orderInfoView.setVisibility(View.GONE);
                                orderDistanceInfoView.setVisibility(View.GONE);
                                llPickedUpPassenger.setVisibility(View.VISIBLE);
                                menuBtn.setVisibility(View.VISIBLE);
                                cancelOrderBtn.setVisibility(View.VISIBLE);
                                topTitleTv.setText(com.common.utils.R.string.sPickUP);
                                mOrderBean.setState(12);
                                showViewByOrderState();
                                DialogShowLogic.dimissDialog();
                            }   
                        }
                        
                        @Override
                        public void onFailure(HttpException e, String str) {
                            
                        }
                    });
                    // Runs right after the request is sent, without waiting for its result.
                    PositionLogic.hideAllIconOnMap();
                }else if (mOrderBean.getState()==12) {
                    DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sProcessing),false);
                    // Sends the order's toUserId and id with the server form of state 20, as
                    // mapped by Tools.getOrderServerState.
                    HttpServicesImp.getInstance().pickUpPassenger(mOrderBean.getToUserId(), mOrderBean.getOrderId(),Tools.getOrderServerState(20) , new HttpRequestCallBack() {
                        
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if(isSuccess) {
                                // The new state is saved to TaxiOperDb before
                                // showViewByOrderState, because that method reloads the stored
                                // order and would otherwise bring back state 12.
                                mOrderBean.setState(20);
                                TaxiOperDb.getInstance().updateOrderState(mOrderBean);
                                PositionLogic.hideAllIconOnMap();
                                showViewByOrderState();
                                MapLogic.refreshMap();
                            }else {
                                // Server return code "94" gets no toast. Any other failed result
                                // shows the generic operation-failure message.
                                String code = HttpServicesImp.getInstance().getServerRetCode(result);
                                if (!code.equals("94")) {
                                    Toast.makeText(DriverOperMapActivity.this, com.common.utils.R.string.sAlertOperateFail, Toast.LENGTH_SHORT).show();  
                                }
                            }
                            // Dismissed after both the success and failure outcomes of this
                            // request.
                            DialogShowLogic.dimissDialog();
                        }
                        
                        @Override
                        public void onFailure(HttpException e, String str) {
                            Toast.makeText(DriverOperMapActivity.this, com.common.utils.R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                        }
                    });
                }
                break;
            // Call and SMS use passengerMobile as loaded by initPassengerInfo.
            case R.id.call_img:
                PhoneUtils.callPhoneNumber(this, passengerMobile);
                break;
            // Only in state 20 does this report arrival at the destination.
            case R.id.taxi_pay_btn:
                if (mOrderBean.getState()==20) {
                    OrderLogic.arrivedDes(this, mOrderBean);    
                }
                break;
            case R.id.send_msg_img:
                PhoneUtils.sendSMS(this, passengerMobile);
                break;
        default:
            break;
        }
    }
    
    /**
     * Written by arriedInfoRunn on zorroHandler and read by setBottomInfo when mHandler handles
     * the message.
     */
    private GuidanceInfoBean guidanceInfo;
    /**
     * Fetches guidance info on zorroHandler, then sends REFRESH_DIANTANCE_INFO so the bottom panel
     * is updated on mHandler's thread.
     */
    private Runnable arriedInfoRunn=new Runnable() {
        
        @Override
        public void run() {
            guidanceInfo=CTopWnd.GetGuidanceInfo();
            Message msg=new Message();
            msg.what=REFRESH_DIANTANCE_INFO;
            mHandler.sendMessage(msg);
        }
    };
    private final int CHANGE_COMPASS_IMG=1;
    private final int REFRESH_DIANTANCE_INFO=2;
    /**
     * Created during activity construction, so it runs on the main thread's looper. Background
     * runnables use it to reach the views.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CHANGE_COMPASS_IMG:
                    TypedArray typedArray=ThemeChangeLogic.getViewTyped(DriverOperMapActivity.this);
                    compassImg.setImageDrawable(typedArray.getDrawable(85));
                    typedArray.recycle();
                    break;
                case REFRESH_DIANTANCE_INFO:
                    setBottomInfo();
                    break;
                default:
                    break;
            } 
        };
    }; 
    /**
     * A value of -1 marks a missing remaining distance or time. A missing distance clears its
     * texts, while a missing time leaves the previous time texts in place.
     */
    private void setBottomInfo() {
        if (guidanceInfo.nRemainDis!= -1) {
            UnitValueBean distancevalue = UnitConvert.GetDistanceValue(guidanceInfo.nRemainDis);
            taxiDisTv.setText(distancevalue.m_strNumber);
            taxiDisUnitTv.setText(distancevalue.m_strUnit);
            
        }else {
            taxiDisTv.setText("");
            taxiDisUnitTv.setText("");
        }
        if (guidanceInfo.nRemainTime!= -1) {
            UnitValueBean timeUnitBean=UnitConvert.GetTimeValue(guidanceInfo.nRemainTime);
            taxiWaitTimeTv.setText(timeUnitBean.m_strNumber);
            taxiWaitTimeUnitTv.setText(timeUnitBean.m_strUnit);
            
            // Remaining time is treated as seconds. For example, 600 gives an arrival time 600000
            // ms after now, formatted by UnitConvert.CalTime.
            Long nowTime=Calendar.getInstance().getTimeInMillis();
            Long arrTime=nowTime+guidanceInfo.nRemainTime*1000;
            
            taxiTimeTv.setText(UnitConvert.CalTime(arrTime,false));
            
        }

    }
    
    

    /**
     * Each position broadcast re-reads guidance info, but only in states 20 and 30 and only when
     * zorroHandler exists.
     */
    private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {
      
        @Override
        public void onGpsReceive(Context context, Intent intent) {
            if (SynoriaApplication.zorroHandler != null) {
                if (mOrderBean.getState().intValue() == 20 ||
                        mOrderBean.getState().intValue() == 30) {
                    SynoriaApplication.zorroHandler.post(arriedInfoRunn);
                }
            }
        }
    };

    /**
     * Handles cancel and paid pushes registered in onResume. Pushes without an "orderBean" extra
     * are ignored.
     */
    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            OrderBean tempOrderBean = (OrderBean) intent.getSerializableExtra("orderBean");
            if (tempOrderBean != null) {
                // A push for a different order only launches its "realIntent", and only when
                // isOwnActivity accepts it. This screen stays open.
                if (tempOrderBean.getOrderId()!=mOrderBean.getOrderId()) {
                    Intent it = (Intent)intent.getParcelableExtra("realIntent");
                    if (isOwnActivity(it)) {
                        startActivity(it);
                    }
                }else{
                    // The pushed copy replaces the current order before its action is handled.
                    DriverOperMapActivity.this.mOrderBean = tempOrderBean;
                    // On cancel, the order detail page opens with pageCode 3, the cancel is
                    // broadcast through OrderLogic, and this screen closes.
                    if ("push.action.order.canceled".equals(action)) {
                        Intent detailIntent = new Intent(DriverOperMapActivity.this, OrderDetailActivity.class);
                        detailIntent.putExtra("pageCode", 3);
                        detailIntent.putExtra("orderBean", mOrderBean);
                        startActivity(detailIntent);
                        OrderLogic.notifyCancelOrderChange(mOrderBean.getOrderId());
                        finish();
                    }else if("push.action.passenger.success.pay.trip".equals(action)){
                        Intent it = (Intent)intent.getParcelableExtra("realIntent");
                        if (isOwnActivity(it)) {
                            // setFlags replaces all flags with FLAG_ACTIVITY_SINGLE_TOP alone. The
                            // screen closes whether or not the intent was started.
                            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(it);
                        }
                        finish();
                    }
                }
            }
        }
    };
    
    /**
     * Accepts a pushed intent only when it resolves to an activity in this app's own package. It
     * then pins the intent to that component and clears the URI read and write grant flags before
     * returning true. Null or unresolved intents give false.
     */
    private boolean isOwnActivity(Intent it) {
        if (it == null) {
            return false;
        }
        ComponentName component = it.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return false;
        }
        it.setComponent(component);
        // Only the two grant bits are cleared. Any other flags on the intent are kept.
        it.setFlags(it.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return true;
    }

    @Override
    public FrameLayout getMapContainer() {
        return mapContainer;
    }

    
    /**
     * The back key clears map icons, then falls through to normal handling, like the back button
     * in onClick.
     */
    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            PositionLogic.hideAllIconOnMap();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases what onCreate registered: the EventBus subscription, both GPS receivers and the
     * three logic listeners. Navigation simulation is then left on zorroHandler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        direListener=null;
        EventBus.getDefault().unregister(this);
        // gpsStatueListener is assigned at construction, so the status receiver is unregistered
        // here.
        if (gpsStatueListener!=null) {
            unregisterReceiver(gpsStatusChangeReceiver);
            gpsListener=null;
        }
        OrderLogic.removeArrivedListener(arrivedListener);
        OrderLogic.removeCancelOrderListener(cancelOrderListener);
        PaymentLogic.removePaymentListener(paymentListener);
        unregisterReceiver(gpsReceiver);
        SynoriaApplication.zorroHandler.post(new Runnable() {
            
            @Override
            public void run() {
                CTopWnd.ExitNaviSimu(true);
            }
        });
    }



    /**
     * Hands mapGesture to the base map activity.
     */
    @Override
    public GestureCallBack getMapGestureCallback() {
        return mapGesture;
    }

    /**
     * Returns false for this screen.
     */
    @Override
    public boolean isScale() {
        return false;
    }


    

}
