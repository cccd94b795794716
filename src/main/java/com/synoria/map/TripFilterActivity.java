/*
 * Screen where the user edits a trip filter (stay dates, adults and children, price range, minimum
 * discount) and hands the edited filter back to the calling screen. onCreate posts a task to
 * SynoriaApplication.zorroHandler that centers the search on the current position and sends the
 * resulting title back through mHandler. loadData copies the incoming "filterBean" extra into
 * fields, and initView then binds the views, attaches listeners and shows those values. Listeners,
 * the calendar result and the people dialog update the fields. The search button writes the fields
 * back into the same bean and finishes with a result.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.LocomotionFilterBean;
import com.synoria.bean.MPoint;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.views.SelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Activity for filter condition page
 */
public class TripFilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the people area is first tapped; kept as a field so onConfigurationChanged can
     * re-apply its window after a configuration change.
     */
    SelectDialog adultDialog;

    RelativeLayout calendar;

    Calendar dateStart = Calendar.getInstance();

    /**
     * Rebuilt on every click in onClick, but only used when the calendar row is tapped.
     */
    private Intent calender;
    private Date firstdate;
    private Date lastdate;

    private int mYear, mMonth, mDay, mWeek;
    private TextView showPreDate, showLatDate, showPreWeek, showLatWeek;
    private int filterBeanAdultsCount, filterBeanChildsCount;

    private RelativeLayout choosePeopleLayout;

    private TextView showAdultsCount, showChilsCount;
    private TextView showSelectStar;// cuisines choice
    private List<Integer> currSelectStars = new ArrayList<Integer>();// Currently selected star star

    private View showOnMap;

    private SeekBar zheKouSeek;
    private RangeBar priceSeek;

    private TextView showMaxPrice;
    private TextView showMinPrice;
    private TextView showMaxZhekou;
    private TextView showMinZheKou;

    /**
     * Only loadData changes maxPercent; the discount seek bar moves minPercent alone, so the upper
     * label is always fixed at 100%.
     */
    private int maxPercent = 100;// most hight rate
    private int minPercent = 0;// lowest rate

    private int maxPrice = 0;
    private int minPrice = 0;
    private Bundle bundle = new Bundle();
    private TextView showSelectDay;// Selection of nights
    /**
     * Number of nights. It stays 1 until a calendar result sets it to the number of returned dates
     * minus one.
     */
    private int selectDay = 1;

    private List<Date> dates;
    private FilterConditionBean filterBean;
    /**
     * Check-in as epoch milliseconds; 0 means unset and makes initView fall back to initData
     * defaults.
     */
    private long startDateMillion;
    /**
     * From the "requestCode" extra, default 0; the value 1000 changes both the default check-in
     * label and the result code sent back.
     */
    private int requestCode;
    private long endDateMillion;

    public static int RESULT_CODE;
    private String adult;
    private String adults;
    private String child;
    private String children;

    private Context context = this;

    private int lowStar, highStar;
    private final int SET_NEARBY_TITLE = 1;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so handleMessage may touch views even when the message was sent from another thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    // msg.obj carries the formatted title built in onCreate's posted task.
                    nearbyTitleView.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    private TextView topTitle;
    private TextView dividerTextView, nearbyTitleView;
    private final int SET_DATE = 1;
    private final int SET_LOCOMOTION = 2;
    private List<LocomotionFilterBean> selectLocomotionss;
    /**
     * Never changed in the shown code, so the bean is always told that every transport type is
     * selected.
     */
    private boolean isSelectAll = true; // Whether the selection of transport to all
    private int leftIndex = 0;
    /**
     * Updated only by the range bar listener and written to the bean on search.
     */
    private int rightIndex = 0;// rangeBar thumb indices
    private boolean isUp;
    /**
     * Passed through unchanged from the incoming bean to the outgoing one.
     */
    private boolean isBuxian;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tirp_filter);
        // The position lookup and search-center calls run on zorroHandler's thread, and only the
        // finished string comes back via mHandler. Because onCreate runs on the main thread, that
        // message cannot be handled before onCreate returns, so nearbyTitleView is already bound
        // by initView.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {
                MPoint point = CTopWnd.GetPosition();
                // Set search location
                CTopWnd.SetSearchCenter(point.x, point.y);
                // Set the administrative area
                CTopWnd.SetCurAdmin(point.x, point.y);
                // Fills the search-around template with the name of the center just set.
                String searchAroundName = Tools.formateString(com.common.utils.R.string.sSearchAroundxxx, new String[]{CTopWnd.GetSearchCenterName()});

                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, searchAroundName));
            }

        });
        // loadData must run first: initView reads the counts, timestamps and percentages it fills
        // in.
        loadData();
        initView();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adultDialog != null) {
            adultDialog.setWindow(context);
        }
    }


    private void loadData() {
        filterBean = (FilterConditionBean) getIntent().getSerializableExtra("filterBean");
        requestCode = getIntent().getIntExtra("requestCode", 0);
        // Without a bean the fields keep their defaults: zero guests, zero timestamps (so initView
        // calls initData) and a 0–100% discount range.
        if (filterBean != null) {
            filterBeanAdultsCount = filterBean.getAdultCount();
            filterBeanChildsCount = filterBean.getChildCount();
            startDateMillion = filterBean.getCheckIn();
            endDateMillion = filterBean.getCheckOut();
            maxPercent = filterBean.getMaxDiscount();
            minPercent = filterBean.getMinDiscount();
            maxPrice = filterBean.getMaxPrice();
            minPrice = filterBean.getMinPrice();
            isBuxian = filterBean.isBuxian();
            minPrice = filterBean.getMinPrice();
            maxPrice = filterBean.getMaxPrice();
            selectLocomotionss = filterBean.getLocomotionFilterBeanList();//Set the configuration shows transport.

        }
    }


    private void initView() {
        View btnBack = findViewById(com.common.utils.R.id.btnBack);
        btnBack.setOnClickListener(this);
        topTitle = (TextView) findViewById(hei.permission.R.id.title);
        nearbyTitleView = (TextView) findViewById(com.common.utils.R.id.nearby_title);
        topTitle.setText(com.common.utils.R.string.sFilter);
        // The map button
        showOnMap = findViewById(com.common.utils.R.id.map_btn);
        // The map button in the shared header is hidden on this screen.
        showOnMap.setVisibility(View.GONE);
        // Left overlay
        View view = findViewById(com.common.utils.R.id.viewId);
        view.setOnClickListener(this);
        // Set up date
        showPreDate = (TextView) findViewById(com.common.utils.R.id.show_pre_date);
        showLatDate = (TextView) findViewById(com.common.utils.R.id.show_lat_date);
        // Set Week
        showPreWeek = (TextView) findViewById(R.id.show_pre_week);
        showLatWeek = (TextView) findViewById(R.id.show_lat_week);
        // People choice area
        choosePeopleLayout = (RelativeLayout) findViewById(R.id.choose_people_layout);
        choosePeopleLayout.setOnClickListener(this);
        // To show the number of adults
        showAdultsCount = (TextView) findViewById(com.common.utils.R.id.txt_show_adultes_count);
        // Child number
        showChilsCount = (TextView) findViewById(com.common.utils.R.id.txt_show_child_count);
        // The selected cuisine star
        showSelectStar = (TextView) findViewById(R.id.txt_cuisines_select);
        findViewById(R.id.search_btn).setOnClickListener(this);

        zheKouSeek = (SeekBar) findViewById(R.id.coupon_seek);
        priceSeek = (RangeBar) findViewById(R.id.price_seek);

        showMaxPrice = (TextView) findViewById(R.id.price_max_show);
        showMinPrice = (TextView) findViewById(R.id.price_min_show);

        showMaxZhekou = (TextView) findViewById(R.id.coupon_max_show);
        showMinZheKou = (TextView) findViewById(R.id.coupon_min_show);

        showSelectDay = (TextView) findViewById(R.id.show_select_day);

        zheKouSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress below 4 snaps to 0, so progress 3 shows "0%" and progress 4 shows "4%".
                minPercent = progress;
                if (minPercent < 4) {
                    minPercent = 0;
                }
                showMinZheKou.setText(minPercent + "%");

            }
        });
        priceSeek = Utils.initRangeBar(priceSeek);
        priceSeek.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onIndexChangeListener(RangeBar rangeBar,
                                              int leftThumbIndex, int rightThumbIndex) {

                // Utils.showRangebar updates both price labels and returns [min, max]. Prices
                // change only when exactly two values come back; otherwise the previous prices
                // stay.
                leftIndex = leftThumbIndex;
                rightIndex = rightThumbIndex;
                List<Integer> integers = Utils.showRangebar(showMaxPrice, showMinPrice
                        , leftThumbIndex, rightThumbIndex);
                if(integers!=null&&integers.size()==2){
                    minPrice = integers.get(0);
                    maxPrice = integers.get(1);
                }
            }
        });
        // The following is currently displayed in the interface
        if (filterBeanChildsCount > 1) {
            showChilsCount.setText(filterBeanChildsCount + " " + getString(com.common.utils.R.string.sChildren));
        } else {
            showChilsCount.setText(filterBeanChildsCount + " " + getString(com.common.utils.R.string.sChild));
        }
        if (filterBeanAdultsCount > 1) {
            showAdultsCount.setText(filterBeanAdultsCount + " " + getString(com.common.utils.R.string.sAdults));
        } else {
            showAdultsCount.setText(filterBeanAdultsCount + " " + getString(com.common.utils.R.string.sAdult));
        }
        // Stored dates are shown only when both timestamps are non-zero; otherwise initData picks
        // defaults and also sets firstdate and lastdate.
        if (startDateMillion != 0 && endDateMillion != 0) {
            Date date = new Date(startDateMillion);
            firstdate = date;
            // Day-month-year text for the date labels; sdf gives the short weekday name in the app
            // locale.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("E", Tools.getAppLocale());
            String preDateWeek = sdf.format(date);
            String preDate = formatter.format(date);
            showPreDate.setText(preDate);
            showPreWeek.setText(preDateWeek);

            Date date2 = new Date(endDateMillion);
            lastdate = date2;
            String lastDateWeek = sdf.format(date2);
            String lastDate = formatter.format(date2);
            showLatWeek.setText(lastDateWeek);
            showLatDate.setText(lastDate);
        } else {
            initData();
        }
        if (selectDay > 1) {
            showSelectDay.setText(selectDay + getString(com.common.utils.R.string.sNights));
        } else {
            showSelectDay.setText(selectDay + getString(com.common.utils.R.string.sNight));
        }
        // The bean returned by Utils.getFilterBean replaces the field, and its prices override
        // those read in loadData. Its thumb indices restore the range bar position.
        filterBean = Utils.getFilterBean(filterBean,showMaxPrice);
        maxPrice = filterBean.getMaxPrice();
        minPrice = filterBean.getMinPrice();
        priceSeek = Utils.initRangeBar(priceSeek);
        priceSeek.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());

        // Set lowest rate
        zheKouSeek.setProgress(minPercent);
        showMinZheKou.setText(minPercent + "%");
        showMaxZhekou.setText("100%");
        calendar = (RelativeLayout) findViewById(R.id.calendar);
        calendar.setOnClickListener(this);
    }

    private void initData() {
        Date oDate = new Date();
        Calendar oCalendar = new GregorianCalendar();
        oCalendar.setTime(oDate);
        // Default stay is tomorrow to the day after, one night, which matches selectDay's default
        // of 1.
        oCalendar.add(Calendar.DATE, 1);
        firstdate = oCalendar.getTime();
        oCalendar.add(Calendar.DATE, 1);
        lastdate = oCalendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
        SimpleDateFormat sdf = new SimpleDateFormat("E", Tools.getAppLocale());
        String dateTommorrow = formatter.format(firstdate);
        showPreWeek.setText(sdf.format(firstdate));
        String dateTheday = formatter.format(lastdate);
        showLatWeek.setText(sdf.format(lastdate));
        showLatDate.setText(dateTheday);
        // With request code 1000 the check-in label stays empty, though firstdate and
        // startDateMillion are still set.
        if(requestCode!=1000){
            showPreDate.setText(dateTommorrow);
        }
        adult = getResources().getString(com.common.utils.R.string.sAdult);
        adults = getResources().getString(com.common.utils.R.string.sAdults);
        child = getResources().getString(com.common.utils.R.string.sChild);
        children = getResources().getString(com.common.utils.R.string.sChildren);
        // Stored so a search without opening the calendar still sends these default dates.
        startDateMillion = firstdate.getTime();
        endDateMillion = lastdate.getTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A calendar closed without a result returns no data, and the current dates stay.
        if (data != null) {
            switch (requestCode) {
                // Calendar results received
                case 1:
                    // The list must hold at least one date; the first is check-in and the last
                    // check-out. Three dates give selectDay 2 and the plural "Nights" label.
                    dates = (List<Date>) data.getSerializableExtra("dates");
                    SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
                    SimpleDateFormat sdfWeek = new SimpleDateFormat("E", Tools.getAppLocale());
                    firstdate = dates.get(0);
                    startDateMillion = firstdate.getTime();
                    String firstWeek = sdfWeek.format(firstdate);
                    String first = sdfDate.format(firstdate);
                    lastdate = dates.get(dates.size() - 1);
                    endDateMillion = lastdate.getTime();
                    String lastWeek = sdfWeek.format(lastdate);
                    String last = sdfDate.format(lastdate);
                    showPreDate.setText(first);
                    showLatDate.setText(last);
                    showPreWeek.setText(firstWeek);
                    showLatWeek.setText(lastWeek);
                    selectDay = dates.size() - 1;
                    showSelectDay.setText(selectDay > 1 ? selectDay + " " + getString(com.common.utils.R.string.sNights) : selectDay + " " + getString(com.common.utils.R.string.sNight));
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        calender = new Intent(TripFilterActivity.this, CalendarActivity.class);
        switch (v.getId()) {
            case com.common.utils.R.id.btnBack:
            case com.common.utils.R.id.viewId:
                finish();
                break;
            case R.id.search_btn:
                Intent intent = new Intent();
                // All edited state is written into the same bean instance that was received, which
                // is then returned as the "filterBean" extra.
                filterBean.setCheckIn(startDateMillion);
                filterBean.setCheckOut(endDateMillion);
                filterBean.setMaxPrice(maxPrice);
                filterBean.setMinPrice(minPrice);
                filterBean.setMaxDiscount(maxPercent);
                filterBean.setMinDiscount(minPercent);
                filterBean.setIsBuxian(isBuxian);
                filterBean.setSelectedAllLocomotion(isSelectAll);
                filterBean.setThumbLeftIndex(leftIndex);
                filterBean.setThumbRightIndex(rightIndex);
                filterBean.setLocomotionFilterBeanList(selectLocomotionss);//Set up transportation to be shown
                intent.putExtra("filterBean", filterBean);
                // Request code 1000 gets RESULT_OK; any other caller receives its own request code
                // as the result code.
                if (TripFilterActivity.this.requestCode == 1000) {
                    setResult(RESULT_OK, intent);

                } else {
                    setResult(TripFilterActivity.this.requestCode, intent);
                }
                TripFilterActivity.this.finish();
                break;
            case R.id.calendar:
                // Current dates go to the calendar so it can show them selected; the reused bundle
                // simply overwrites the same two keys each time.
                bundle.putSerializable("firstdate", firstdate);
                bundle.putSerializable("lastdate", lastdate);
                calender.putExtras(bundle);
                startActivityForResult(calender, 1);
                break;

            case R.id.choose_people_layout:
                adultDialog = new SelectDialog(context, SelectDialog.STYLE_ADULT_CHILD);
                // Seeds the dialog by parsing the leading number, up to the first space, from each
                // count label, so those labels must keep the "N label" form.
                adultDialog.setCurrentItem(Integer.parseInt(showAdultsCount.getText().toString().substring(0, showAdultsCount.getText().toString().indexOf(" "))),
                        Integer.parseInt(showChilsCount.getText().toString().substring(0, showChilsCount.getText().toString().indexOf(" "))));
                adultDialog.showDialog(new SelectDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int id) {
                        if (id == R.id.btn_ok) {
                            showAdultsCount.setText(adultDialog.getAdultInfo());
                            showChilsCount.setText(adultDialog.getChildInfo());
                            // Guest counts go into the bean as soon as OK is pressed, while dates,
                            // prices and discounts are written only on search.
                            filterBeanChildsCount = adultDialog.getChildCount();
                            filterBeanAdultsCount = adultDialog.getAdultCount();
                            filterBean.setAdultCount(filterBeanAdultsCount);
                            filterBean.setChildCount(filterBeanChildsCount);
                            adultDialog.dismiss();
                        } else if (id == R.id.btn_cancel) {
                            adultDialog.dismiss();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the application-wide currState to 0 when this screen is destroyed.
        SynoriaApplication.currState = 0;

    }
}
