/*
 * Shows an Expedia hotel booking passed in as a MyOrderBean extra: the hotel name, the booking
 * status, an optional gift row and the itinerary text. onCreate runs getIntentData, initView and
 * initData in that order, because each step uses fields the previous one set. The itinerary is
 * shown from the OrderOperDb cache when one exists, and a network request then refreshes it, saves
 * it and may reveal the cancellation row. A draggable partner button floats over the layout; its
 * touch handler keeps it inside the size the layout reports, and onConfigurationChanged pulls its
 * margins back inside after a rotation.
 */
package com.synoria.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.com.google.gson.Gson;
import com.synoria.db.OrderOperDb;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.ItineraryBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.UserAgreementActivity;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.cityinfo.ParseJson;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

public class HotelOrderDetailActivity extends SwipeBackActivity implements View.OnClickListener{
    private MyOrderBean myOrderBean;
    private ExpediaOrderBean bean;
    /**
     * Filled only by a successful network response, then passed on to the cancellation screen.
     */
    ItineraryBean itineraryBean;

    private TextView nameTv;
    private TextView payStatusTv;
    /** 图片 */
    private ImageView mImageView;
    private TextView contentTv;
    private View giftLayout;
    private View cancelLayout;
    private TextView giftTv;

    public ImageButton alertWinImg;
    /**
     * Raw pointer position at the previous touch event, used to compute per-move deltas.
     */
    private int lastX;
    private int lastY;
    private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * Updated from the layout's onSizeChanged callback; the drag clamps the button to these
     * bounds.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Layout size minus the 60dp button, the largest margins that keep the button fully on screen.
     */
    private int maxLeftMargin;
    private int maxTopMargin;
    /**
     * Raw position where the press started, compared on release to tell a tap from a drag.
     */
    private int downX;
    private int downY;
    /**
     * True when the last press ended within 5px of where it started; the click listener acts only
     * then.
     */
    private boolean clickormove;

    /**
     * bExpedia selects both the button image and the agreement type sent on click (5 for Expedia,
     * 6 otherwise).
     */
    public void showFloatButton(final boolean bExpedia){
        alertWinImg = (ImageButton)findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are measured from the previous move event rather than from the
                        // press, so each event moves the button by the incremental distance only.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        // 下面判断移动是否超出屏幕
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        // Clamping keeps the width intact: with screenWidth 1080 and a 180px
                        // button, a right edge of 1150 becomes 1080 and the left edge becomes 900.
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if(bottom > screenHeight)
                        {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        // layout() moves the view only until the next layout pass; the ACTION_UP
                        // branch writes margins so the position survives relayout.
                        v.layout(left, top, right, bottom);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if(Math.abs((int) (event.getRawX() - downX))<=5 && Math.abs((int)(event.getRawY() - downY))<=5)
                        {
                            clickormove = true;
                        }else
                        {
                            clickormove = false;
                        }


                        // New 60dp params carry the dropped position as left and top margins, and
                        // are kept in alertImgBtnParams for the rotation re-clamp.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(HotelOrderDetailActivity.this, 60), Tools.dip2px(HotelOrderDetailActivity.this, 60));
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();
                        Debuglog.i("buttonmargin", "onTounch leftMargin=" + v.getLeft() + ",topMargin=" + v.getTop());
                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(alertImgBtnParams);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // and relies on clickormove to ignore drags.
                return false;
            }
        });

        alertWinImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(clickormove)
                {
                    Intent intent = new Intent(HotelOrderDetailActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type", bExpedia ? 5 : 6);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attraction_detail);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        myOrderBean = (MyOrderBean)getIntent().getSerializableExtra("MyOrderBean");
        bean = myOrderBean.getExpedia();
    }

    private void initView() {
        ((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sBooking);
        nameTv = (TextView)findViewById(R.id.textview_title);
        mImageView = (ImageView)findViewById(R.id.imageview);
        contentTv = (TextView)findViewById(R.id.textview_content);
        giftTv = (TextView)findViewById(R.id.textview_boobuz_gift);
        payStatusTv = (TextView)findViewById(R.id.textview_stutas);
        findViewById(R.id.layout_voucher).setVisibility(View.GONE);
        findViewById(R.id.layout_amendment).setVisibility(View.GONE);
        cancelLayout = findViewById(R.id.layout_cancellation);
        cancelLayout.setOnClickListener(this);
        cancelLayout.setVisibility(View.GONE);
        findViewById(R.id.layout_issues).setVisibility(View.GONE);
        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout)findViewById(com.common.utils.R.id.fragment_layout);
        customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener()
        {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh)
            {
                screenWidth  =  w;
                screenHeight =  h;
                // If 60dp converts to 180px and the width is 1080, maxLeftMargin becomes 900.
                maxLeftMargin = w - Tools.dip2px(HotelOrderDetailActivity.this, 60);
                maxTopMargin =  h - Tools.dip2px(HotelOrderDetailActivity.this, 60);
            }
        });
        cancelLayout = findViewById(R.id.layout_cancellation);
        giftLayout = findViewById(R.id.layout_boobuz_gift);
        giftLayout.setOnClickListener(this);
        showFloatButton(true);
    }

    private void initData() {
        nameTv.setText(bean.getHotelName());
        float giftPrice = myOrderBean.getExpedia().getGrossProfitOnline();
        // A gross profit of zero or less hides the gift row; otherwise the shown amount comes from
        // Tools.operFloat with factor 0.6, in the order's currency.
        if(giftPrice > 0)
        {
            String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(Tools.operFloat(
                    giftPrice, 0.6f, 3),
                    UnitConvert.getCurrencyByStr(bean
                            .getChargeableCurrency()), true, true);
            giftTv.setText(String.format(
                    getString(com.common.utils.R.string.sBoobuzGift),
                    showPriceWithUnit));
            giftTv.setVisibility(View.VISIBLE);
            giftLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            giftTv.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
        }
        payStatusTv.setText(bean.getBookingStatus());
        getExpediaOrderDetail();
    }

    private void getExpediaOrderDetail() {
        // The cache is keyed by itinerary id and email.
        final ItineraryBean localItineraryBean = OrderOperDb.getInstance().getExpediaItinerary(bean.getItineraryId(), bean.getEmail());
        // With no cached itinerary, a loading dialog is shown and the back key closes the screen.
        // With a cached one, its text is shown at once. The network request below is sent in both
        // cases.
        if (null == localItineraryBean)
        {
            DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sLoading), false);
            DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        dialog.dismiss();
                        finish();
                    }
                    return false;
                }
            });
        } else if (null != contentTv)
        {
            contentTv.setText(localItineraryBean.getOrderInfo(this));
        }

        HttpServicesImp.getInstance().queryExpediaItineray(bean.getItineraryId(), bean.getEmail(), new HttpServicesImp.HttpRequestCallBack(){
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                // Every '@' character is removed from the response before parsing. The text then
                // passes through ParseJson.jsonToArray once per listed key, in this order.
                String res = result.replaceAll("@", "");
                String tempString = ParseJson.jsonToArray(res, "\\\"ReservationGuest\\\"");
                tempString = ParseJson.jsonToArray(tempString, "\\\"Hotel\\\"");
                tempString = ParseJson.jsonToArray(tempString, "\\\"HotelConfirmation\\\"");
                tempString = ParseJson.jsonToArray(tempString, "\\\"RateInfo\\\"");
                tempString = ParseJson.jsonToArray(tempString, "\\\"NightlyRate\\\"");
                tempString = ParseJson.jsonToArray(tempString, "\\\"Surcharge\\\"");
                try {
                    JSONObject jo = new JSONObject(tempString);
                    // The outer object holds a "response" string that is itself JSON, so it is
                    // parsed a second time to reach HotelItineraryResponse.Itinerary.
                    String responseStr = jo.getString("response");
                    JSONObject responseObj = new JSONObject(responseStr);
                    JSONObject jsonObject = responseObj.getJSONObject("HotelItineraryResponse");
                    JSONObject Itinerary = jsonObject.getJSONObject("Itinerary");
                    Gson gson = new Gson();
                    itineraryBean = gson.fromJson(Itinerary.toString(), ItineraryBean.class);
                    if (null != itineraryBean)
                    {
                        DialogShowLogic.dimissDialog();
                        // Price and currency come from the order bean and are set before saving,
                        // so the cached copy carries them too.
                        itineraryBean.setPrice(bean.getChargeableRate());
                        itineraryBean.setCurrency(bean.getChargeableCurrency());
                        OrderOperDb.getInstance().saveOrUpdateExpediaDetail(bean.getItineraryId(), bean.getEmail(), itineraryBean);
                        if (null != contentTv) {
                            contentTv.setText(itineraryBean.getOrderInfo(HotelOrderDetailActivity.this));
                        }
                        // cancellation is offered only for refundable rates
                        try {
                            // Only the first rate of the first hotel confirmation decides whether
                            // cancellation is shown.
                            if(!itineraryBean.getHotelConfirmation().get(0).getRateInfos().RateInfo.get(0).nonRefundable)
                                cancelLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            // Without rate entries the cancellation row stays hidden.
                            e.printStackTrace();
                        }
                        // Returning here skips the close check below, which handles only failed
                        // parses.
                        return;
                    }
                } catch (Exception e) {
                    // An exception while parsing or saving falls through to the check below.
                    e.printStackTrace();
                }

                // Reached when parsing throws or the parsed itinerary is null; the screen closes
                // only if there is no cached itinerary to show.
                if(null == localItineraryBean)
                {
                    DialogShowLogic.dimissDialog();
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request is handled like a failed parse: the screen closes only when
                // nothing cached is on screen.
                if(null == localItineraryBean)
                {
                    DialogShowLogic.dimissDialog();
                    finish();
                }
            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The re-clamp runs 100 ms later and uses whatever maxLeftMargin and maxTopMargin hold by
        // then, since onSizeChanged updates them.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // alertImgBtnParams exists only once the button has been released after a touch,
                // so an untouched button is left where it is.
                if(alertImgBtnParams != null)
                {
                    int leftMargin = alertImgBtnParams.leftMargin;
                    int topMargin = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin","leftMargin=" + leftMargin + ",topMargin=" + topMargin);
                    // Each margin is capped at its maximum, for example topMargin 1700 with
                    // maxTopMargin 1500 becomes 1500.
                    if(maxTopMargin <= topMargin)
                        alertImgBtnParams.topMargin = maxTopMargin;
                    else
                        alertImgBtnParams.topMargin = topMargin;
                    if(maxLeftMargin <= leftMargin)
                        alertImgBtnParams.leftMargin = maxLeftMargin;
                    else
                        alertImgBtnParams.leftMargin = leftMargin;

                    Debuglog.i("buttonmargin","maxLeft=" + maxLeftMargin + ",maxTop=" + maxTopMargin + ",leftMargin=" + alertImgBtnParams.leftMargin + ",topMargin=" + alertImgBtnParams.topMargin);
                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }
            }
        }, 100);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch(v.getId())
        {
            case R.id.layout_cancellation:
                intent.setClass(this, HotelCancellationActivity.class);
                // The cancellation row becomes visible only after a successful response, so
                // itineraryBean has been assigned when this branch runs.
                intent.putExtra("ExpediaOrderBean", bean);
                intent.putExtra("ItineraryBean", itineraryBean);
                startActivity(intent);
                break;
            case R.id.layout_amendment:
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("url", "https://www.expedia.com/");
                startActivity(intent);
                break;
            case R.id.layout_boobuz_gift:
                Tools.jump2BoobuzGiftInstruction(this, false);
                break;
        }
    }
}
