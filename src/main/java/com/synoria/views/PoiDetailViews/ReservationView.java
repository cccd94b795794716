/*
 * Shows the booking section of a place's detail screen: a title, a button and a side-scrolling
 * strip of product or room cards, plus, for hotels, a date and guest filter and a
 * pay-now/pay-later switch. setOfflineData is the entry point. It either fetches online products
 * through getOlineProducts, or calls getData, which starts a hotel room search or loads local
 * products on SynoriaApplication.zorroHandler. Results come back through mHandler or runOnUiThread
 * into setOnlineData or fillOfflineReservation, and from there into fillGoodsView and
 * fillItemView. Filter changes from setDateAndPeople or a FilterChangeBean event clear the strip
 * and rerun the room search. removeLoadRunnable unregisters from EventBus and drops queued work.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.bean.ServiceRunnable;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomHorizontalScrollView;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.HotelPaySelectView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * One onClick serves every clickable child, including the bottom book view, and dispatches on the
 * view id.
 */
public class ReservationView extends LinearLayout implements View.OnClickListener{


    /**
     * Request code that setDateAndPeople treats as a check-in/check-out date range result.
     */
    private final int HOTEL_FILTER = 101;
    /**
     * Start time of the newest room search. A room callback whose own start time differs is
     * dropped, so only the latest search updates the views.
     */
    private long lastTime;
    //查询日期
    private final int TICKET_FILTER = 102;
    //查询人数
    private final int PEOPLE_SELECT = 103;
    /**
     * Row that holds the inflated cards. Its children are removed whenever the pay mode switches
     * or the room search is reset, so cards from two lists never mix.
     */
    private LinearLayout reservationContainer;
    private CustomHorizontalScrollView horizontalScrollView;
    private POIDetailInfoBean mPoiDetailInfoBean;
    private Context mContext;
    private InfoBarItem mInfoItem;
    private BitmapUtils bitmapUtils;
    private View view;
    private View reservationLayout;
    /**
     * Set on the first setOfflineData call so that later calls return at once and loading runs
     * only once per view.
     */
    private boolean isLoaded;
    private TextView reservationTitleTv;
    private Button reservationBtn;
    private LayoutInflater mInflater;
    private View reservationGoodsView;
    /**
     * Filter record saved for this city with type 2. Its saved dates and guests are copied into
     * mFilterBean, and it is updated and re-inserted when the user changes them.
     */
    private DBFilterBean dbFilterBean;
    /**
     * Current check-in, check-out, people and room-group values used by initDate and by the room
     * search.
     */
    private FilterConditionBean mFilterBean;
    private TextView preDateTv, nextDateTv, adultTv, childTv;
    private TextView lineTv;
    private ImageView childImage;
    /**
     * City of the hotel, set only for hotel places. While it is 0, FilterChangeBean events are
     * ignored.
     */
    private int cityId;
    /**
     * Which hotel list is shown. fillItemView also passes this flag to the bean's hotel price
     * getters, so it picks the pay-now or pay-later price as well as the list.
     */
    private boolean bPayNow =true;
    /**
     * Pay-now and pay-later room lists from the last successful search. Both are cleared before
     * each search and replaced by the callback's lists.
     */
    private List<POIDetailBookInfoBean> payNowList = new ArrayList<POIDetailBookInfoBean>();
    private List<POIDetailBookInfoBean> payLaterList = new ArrayList<POIDetailBookInfoBean>();

    private View progressBar;
    private View loadFailView;
    private View noVacancyView;
    private HotelPaySelectView paySelectView;
    private View cancalLayout;
    private View checkInStructionLayout;
    /**
     * Text for the check-in instructions page. It is filled from the room search result and passed
     * to TbWebViewActivity on click.
     */
    private String checkInStructionStr = "";
    private DetailViewCallBack detailCallBack;
    private DetailInfoItemView detailView;

    /**
     * Only this constructor registers with EventBus, so only views built this way receive
     * FilterChangeBean events.
     */
    public ReservationView(Context context) {
        super(context);
        mContext = context;
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * Built from XML without EventBus registration, so filter-change events from other screens do
     * not reach this instance.
     */
    public ReservationView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            initView();
    }

    /**
     * Header view of the detail page. It is cast to DetailInfoItemView whenever a hotel or product
     * price is pushed to it, so it must be of that type.
     */
    private View detailItemView;
    public void setDetailItemView(View v){
        detailItemView = v;
    }

    /**
     * Picks the loading path from the place type. A trip with a booking id only gets its button
     * shown. A hotel with a booking id starts a room search. Every non-hotel place loads its local
     * products in the background.
     */
    public void getData() {
        if(mInfoItem.m_OrigPoitype == Constant.POI_TYPE_TRIP && !TextUtils.isEmpty(mPoiDetailInfoBean.m_sBookingId)) {
                reservationBtn = (Button) view.findViewById(R.id.reservation_btn);
                reservationBtn.setOnClickListener(this);
                reservationLayout.setVisibility(View.VISIBLE);
                reservationBtn.setText(com.common.utils.R.string.sViewbooking);
                reservationTitleTv.setText(com.common.utils.R.string.sBooking);
        }
        if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)) {
            if (!TextUtils.isEmpty(mPoiDetailInfoBean.GetExpediaBookingId())) {
                reservationTitleTv.setText(com.common.utils.R.string.sRoomBooking);
                reservationLayout.setVisibility(View.VISIBLE);
                initFilterView();
                getExpediaAvailableRoom();
            }
        }else{
            // Kept in a field so removeLoadRunnable can cancel it if it has not run yet.
            loadOfflineRunnable = new Runnable() {
                @Override
                public void run() {
                    bookInfoBeans = CTopWnd.GetProducts(mInfoItem.m_nPoiId, mInfoItem.m_OrigPoitype, mInfoItem.m_poiRecommendedType);
                    if (bookInfoBeans != null && bookInfoBeans.length != 0) {
                        ArrayList<POIDetailBookInfoBean> bookList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(bookInfoBeans));
                        // Drops beans that are not products. The index is stepped back after each
                        // removal so the element that moves into slot i is still checked.
                        for (int i = 0; i < bookList.size(); i++) {
                            if(!bookList.get(i).m_bIsProduct) {
                                bookList.remove(i);
                                i--;
                            }
                        }
                        // Removes any null entries left in the list.
                        bookList.removeAll(Collections.singleton(null));
                        // Attraction tickets are sorted by ascending price, so prices 30, 12, 20
                        // become 12, 20, 30.
                        if(Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType) && bookList != null && bookList.size() != 0) {
                            Collections.sort(bookList, new Comparator<POIDetailBookInfoBean>() {
                                @Override
                                public int compare(POIDetailBookInfoBean arg0, POIDetailBookInfoBean arg1) {
                                    return arg0.m_fPrice < arg1.m_fPrice ? -1 : (arg0.m_fPrice == arg1.m_fPrice ? 0 : 1);
                                }
                            });
                        }
                        bookInfoBeans = bookList.toArray(new POIDetailBookInfoBean[bookList.size()]);
                    }
                    // Stored on the detail bean even when the result is null or empty. The handler
                    // then decides between showing cards and falling back to an online fetch.
                    mPoiDetailInfoBean.m_bookinfoBeans = bookInfoBeans;
                    Message message = mHandler.obtainMessage();
                    message.what = GET_DATA_SUCCESS;
                    // Sent to the front of the handler queue so the cards are drawn before other
                    // pending UI messages.
                    mHandler.sendMessageAtFrontOfQueue(message);
                }
            };
            SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
        }
    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.poi_reservation_layout_temp, null);
        addView(view);
        // Existing note covers why the outer layout takes clicks. The title row below is also
        // wired to onClick and opens the booking page.
        view.findViewById(R.id.reservation_layout).setOnClickListener(this);//防止穿透
        reservationTitleTv = (TextView) view.findViewById(R.id.reservation_title);
        reservationLayout = view.findViewById(R.id.reservation_top_layout);
        reservationLayout.setOnClickListener(this);
        progressBar = view.findViewById(com.common.utils.R.id.progress_img);
        loadFailView = view.findViewById(R.id.textview_load_failed);
        loadFailView.setOnClickListener(this);
        noVacancyView = view.findViewById(R.id.textview_no_vacancy);
        paySelectView = (HotelPaySelectView) view.findViewById(R.id.layout_pay_select);
        // Acts only on a real change of mode. It clears the current cards, then shows the other
        // cached list, or the no-vacancy text when that list is empty. No new search is made.
        paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
            @Override
            public void payModeChange(boolean isPayNow) {
                if(bPayNow != isPayNow){
                    if(reservationContainer != null){
                        reservationContainer.removeAllViews();
                    }
                    if(reservationGoodsView != null){
                        reservationGoodsView.setVisibility(View.GONE);
                    }
                    bPayNow = isPayNow;
                    if(bPayNow){
                        if(payNowList.size() != 0){
                            setOnlineData(payNowList.toArray(new POIDetailBookInfoBean[payNowList.size()]));
                        }else{
                            progressBar.setVisibility(View.GONE);
                            loadFailView.setVisibility(View.GONE);
                            noVacancyView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if(payLaterList.size() != 0){
                            setOnlineData(payLaterList.toArray(new POIDetailBookInfoBean[payLaterList.size()]));
                        }else{
                            progressBar.setVisibility(View.GONE);
                            loadFailView.setVisibility(View.GONE);
                            noVacancyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        cancalLayout = view.findViewById(R.id.layout_cancel);
        checkInStructionLayout = view.findViewById(R.id.layout_checkin_instructions);
        checkInStructionLayout.setOnClickListener(this);
    }

    /**
     * Stores the detail data and callbacks, then starts loading. A second call is ignored because
     * of isLoaded. For hotels, the saved filter for the city is loaded first so the room search
     * uses the user's dates and guests.
     */
    public void setOfflineData(POIDetailInfoBean poiDetailInfoBean, InfoBarItem infoItem
            , BitmapUtils bitmapUtils, DetailViewCallBack detailCallBack, DetailInfoItemView detailView, FilterConditionBean filterBean) {
        if(isLoaded){
            return;
        }
        isLoaded = true;
        this.detailCallBack = detailCallBack;
        this.detailView = detailView;
        mPoiDetailInfoBean = poiDetailInfoBean;
        mInfoItem = infoItem;
        this.bitmapUtils = Utils.configBitmapUtil(SynoriaApplication.getInstance(), bitmapUtils, true,
                Tools.getPhotoPath(SynoriaApplication.getInstance()));
        mFilterBean = new FilterConditionBean();
        if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
            cityId = mPoiDetailInfoBean.m_nCityId;
            dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
            if(dbFilterBean != null){
                mFilterBean.setDbFilterBean(dbFilterBean);
            }
        }

        // Places of this original type get their products only from the network, keyed by their
        // user id. Without a positive id, the whole section is hidden.
        if(Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype){
            if(poiDetailInfoBean.m_lBoobuzUserId > 0) {
                getOlineProducts();
            }else{
                if(reservationLayout != null){
                    reservationLayout.setVisibility(View.GONE);
                }
            }
        }else {
            getData();
        }
    }

    /**
     * Shows the cards for an online or hotel result and hides all three status views. An empty or
     * null array leaves the section as it is, apart from those status views.
     */
    private void setOnlineData(POIDetailBookInfoBean[] productArrs){
        if(isCancel){
            cancalLayout.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noVacancyView.setVisibility(View.GONE);
        if(productArrs != null && productArrs.length > 0){
            // The bottom book view starts out disabled in setBottomView and is enabled here only
            // once there is at least one product to book.
            if(bottomBookView != null){
                bottomBookView.setClickable(true);
                TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
                bottomBookView.setBackgroundDrawable(typeArray.getDrawable(337));
                bottomBookView.setOnClickListener(this);
                typeArray.recycle();
            }
            reservationLayout.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            fillGoodsView(productArrs);
        }
    }

    /**
     * Replaces the filter object that initDate and the room search read. Note that setOfflineData
     * creates a fresh one of its own.
     */
    public void setFilterBean(FilterConditionBean filterBean){
        this.mFilterBean = filterBean;
    }

    /**
     * Shows the filter bar only for hotels, fills its texts through initDate, and makes both the
     * date and the people areas open the booking page.
     */
    private void initFilterView(){
        if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
            view.findViewById(com.common.utils.R.id.filter_layout).setVisibility(View.VISIBLE);
            preDateTv = (TextView) view.findViewById(com.common.utils.R.id.show_pre_date);
            nextDateTv = (TextView) view.findViewById(com.common.utils.R.id.show_lat_date);
            lineTv = (TextView) view.findViewById(com.common.utils.R.id.lineview);
            adultTv = (TextView) view.findViewById(com.common.utils.R.id.txt_show_adultes_count);
            childTv = (TextView) view.findViewById(com.common.utils.R.id.txt_show_child_count);
            childImage = (ImageView) view.findViewById(com.common.utils.R.id.child_left_img);
            if(!Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
                childTv.setVisibility(View.GONE);
                childImage.setVisibility(View.GONE);
                lineTv.setVisibility(View.GONE);
                nextDateTv.setVisibility(View.GONE);
            }
            initDate(preDateTv, nextDateTv, adultTv, childTv);
            view.findViewById(com.common.utils.R.id.layout_filter_date).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtils.jump2BookingPoiPage(mContext, mInfoItem);
                }
            });
            view.findViewById(com.common.utils.R.id.layout_filter_people).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtils.jump2BookingPoiPage(mContext, mInfoItem);
                }
            });
        }
    }

    /**
     * Writes the filter texts for the place type. When no check-in is set (0), a placeholder
     * string id is kept and written at the end. Otherwise the date is formatted, using
     * TIME_FORMAT_ONE for restaurants and TIME_FORMAT_TWO for the other types.
     */
    private void initDate(TextView preDateTv,TextView nextDateTv,TextView adultTv,TextView childTv){
        if(mFilterBean == null){
            mFilterBean = new FilterConditionBean();
        }
        int checkInStrId = 0;
        int checkOutStrId = 0;
        if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
            if(mFilterBean.getCheckIn() == 0){
                checkInStrId = com.common.utils.R.string.sHotelCheckIn;
                checkOutStrId = com.common.utils.R.string.sHotelCheckOut;
            }else{
                preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
                nextDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
            }
            adultTv.setText(""+mFilterBean.getAdultCount());
            childTv.setText(""+mFilterBean.getChildCount());
        } else if (Constant.IsRecom_RESTAURANT(mInfoItem.m_poiRecommendedType)) {
            if(mFilterBean.getCheckIn() == 0){
                checkInStrId = com.common.utils.R.string.sRestaurantCheckIn;
            }else{
                preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_ONE));
            }
            adultTv.setText(""+mFilterBean.getPeopleCount());
        } else if (Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType)) {
            if(mFilterBean.getCheckIn() == 0){
                checkInStrId = com.common.utils.R.string.sAttractionCheckIn;
            }else{
                preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
            }
            adultTv.setText(""+mFilterBean.getPeopleCount());
        } else if (mInfoItem.m_OrigPoitype == Constant.POI_TYPE_TRIP) {
            if(mFilterBean.getCheckIn() == 0){
                checkInStrId = com.common.utils.R.string.sTravelDate;
            }else{
                preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
            }
            adultTv.setText(""+mFilterBean.getPeopleCount());
        }
        // A string id of 0 means a real date was already written, so the placeholder is skipped.
        if(checkInStrId != 0){
            preDateTv.setText(checkInStrId);
        }
        if(checkOutStrId != 0){
            nextDateTv.setText(checkOutStrId);
        }
    }

    /**
     * Written by loadOfflineRunnable and read when GET_DATA_SUCCESS is handled, so the array is
     * handed between the two through this field.
     */
    POIDetailBookInfoBean []bookInfoBeans;
    /**
     * With products, it enables the bottom book view and draws the cards. With a null or empty
     * array, it hides this whole view and tries the online product fetch instead.
     */
    public void fillOfflineReservation(POIDetailBookInfoBean []poiDetails) {
        if(poiDetails != null && poiDetails.length > 0) {

            if(bottomBookView != null){
                bottomBookView.setClickable(true);
                TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
                bottomBookView.setOnClickListener(this);
                bottomBookView.setBackgroundDrawable(typeArray.getDrawable(337));
                typeArray.recycle();
            }
            reservationLayout.setVisibility(View.VISIBLE);
            fillGoodsView(poiDetails);
        } else {
            setVisibility(View.GONE);
            getOlineProducts();
        }
    }

    POIDetailBookInfoBean []nextBookInfoBeans;
    /**
     * Sets the button and title text by place type, then sizes the cards. Portrait shows at most 3
     * cards per screen and landscape at most 6. For example, 5 products in portrait on a 1080 px
     * screen with 60 dp = 180 px leave 900 px, and 900 / 3 gives 300 px per card. setItemNum
     * receives the full count before this cap.
     */
    private void fillGoodsView(POIDetailBookInfoBean []poiDetails) {
        reservationLayout.setVisibility(View.VISIBLE);
        if(null==reservationGoodsView) {
            reservationGoodsView = view.findViewById(R.id.reservation_goods_layout);
        }
        reservationGoodsView.setVisibility(View.VISIBLE);
        reservationBtn = (Button) view.findViewById(R.id.reservation_btn);
        reservationBtn.setOnClickListener(this);
        if(mInfoItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ) {
            reservationBtn.setText(com.common.utils.R.string.sShop);
            reservationTitleTv.setText(com.common.utils.R.string.sShop);
        }else if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
            reservationBtn.setText(com.common.utils.R.string.sRoomBooking);
            reservationTitleTv.setText(com.common.utils.R.string.sRoomBooking);
        }else if(Constant.IsRecom_SHOPPING(mInfoItem.m_poiRecommendedType)){
            reservationBtn.setText(com.common.utils.R.string.sViewStore);
            reservationTitleTv.setText(com.common.utils.R.string.sStore);
        }else if(Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType)){
            reservationBtn.setText(com.common.utils.R.string.sViewTheTicket);
            reservationTitleTv.setText(com.common.utils.R.string.sTicket);
        }else if(mInfoItem.m_OrigPoitype == Constant.POI_TYPE_TRIP){
            reservationBtn.setText(com.common.utils.R.string.sViewbooking);
            reservationTitleTv.setText(com.common.utils.R.string.sBooking);
        } else if (!Constant.IsRecommendedPoiType(mInfoItem.m_poiRecommendedType)) {
            reservationBtn.setText(com.common.utils.R.string.sStore);
            reservationTitleTv.setText(com.common.utils.R.string.sStore);
        }
        int len = poiDetails.length;
        horizontalScrollView = (CustomHorizontalScrollView) reservationGoodsView.findViewById(R.id.reservation_scrollview);
        reservationContainer = (LinearLayout) reservationGoodsView.findViewById(R.id.reservation_container);
        horizontalScrollView.setItemNum(len);
        Configuration mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if(len>6) {
                len = 6;
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if(len>3) {
                len = 3;
            }
        }
        int screenWidth = Tools.getScreenWidth(mContext);
        int scrollViewWidth = screenWidth - Tools.dp2Px(mContext, 60);
        int imageWidth = scrollViewWidth / len;
        horizontalScrollView.setItemWidth(imageWidth);
        View resLeftBtn = reservationGoodsView.findViewById(R.id.res_left_btn);
        View resRightBtn = reservationGoodsView.findViewById(R.id.res_right_btn);
        resLeftBtn.setOnClickListener(this);
        resRightBtn.setOnClickListener(this);
        horizontalScrollView.setLeftView(resLeftBtn);
        horizontalScrollView.setRightView(resRightBtn);
        // First guess at the arrows from the array length. It is corrected after the cards are
        // built, because null beans add no card.
        if( poiDetails!= null && poiDetails.length > 3) {
            resRightBtn.setVisibility(View.VISIBLE);
        } else {
            resRightBtn.setVisibility(View.GONE);
            resLeftBtn.setVisibility(View.GONE);
        }
        fillItemView(poiDetails, imageWidth);
        // Uses the real number of cards. Four beans with one null give 3 children, so both arrows
        // are hidden.
        if(reservationContainer != null && reservationContainer.getChildCount() > 3) {
            resRightBtn.setVisibility(View.VISIBLE);
        } else {
            resRightBtn.setVisibility(View.GONE);
            resLeftBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one card per non-null bean into reservationContainer, each of width imageWidth. It
     * also rewrites the price fields of product beans in place, which changes the beans that other
     * code reads.
     */
    private void fillItemView(POIDetailBookInfoBean [] poiDetails, int imageWidth) {
        int len = poiDetails.length;
        for(int i=0; i < len; i++) {
            final POIDetailBookInfoBean detailBookInfoBean = poiDetails[i];
            if(null==detailBookInfoBean) {
                continue;
            }
            View itemView = mInflater.inflate(R.layout.reservation_item_layout, null);
            reservationContainer.addView(itemView);
            TextView resTitleView = (TextView) itemView.findViewById(R.id.reservation_name);
            TextView resPriceTv = (TextView) itemView.findViewById(R.id.reservation_price);
            ImageView resPicImg = (ImageView) itemView.findViewById(R.id.reservation_pic);
            ImageView playVideoImg = (ImageView) itemView.findViewById(R.id.imageview_play_video);
            View couponLayout = itemView.findViewById(R.id.layout_coupon);
            TextView origalPriceTv = (TextView) itemView.findViewById(com.common.utils.R.id.textview_original_price);
            TextView couponText = (TextView) itemView.findViewById(com.common.utils.R.id.coupon_text);
            //添加折线
            origalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // Coupon is the percentage of the price that is paid. Hotel beans take it for the
            // current pay mode, beans where IsViatorPOI holds take their own coupon, and the rest
            // use m_nCoupon.
            int coupon;
            if(detailBookInfoBean.m_bIsExpedia){
                coupon = detailBookInfoBean.getHotelCoupon(bPayNow);
            }else{
                if(Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType,mInfoItem.m_OrigPoitype)){
                    coupon = detailBookInfoBean.getViatorCoupon();
                }else{
                    coupon = detailBookInfoBean.m_nCoupon;
                }
            }
            // The loading placeholder is chosen by DateUtils.isDayNight and stays until a real
            // picture is set below.
            if(DateUtils.isDayNight()){
                resPicImg.setImageResource(com.common.utils.R.drawable.poiphoto_loading_s);
            }else{
                resPicImg.setImageResource(com.common.utils.R.drawable.poiphoto_loading_s_night);
            }
            // Beans marked online show neither a price nor a coupon.
            if(detailBookInfoBean.isOnLine){
                resPriceTv.setVisibility(GONE);
                couponText.setVisibility(GONE);
            }else {
                if (!detailBookInfoBean.m_bIsExpedia) {
                    if(Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType,mInfoItem.m_OrigPoitype)){
                        Tools.setPrice(mContext, resPriceTv, detailBookInfoBean.getViatorShowPrice(), detailBookInfoBean.m_nUnit, true, false, true);
                    }else{
                        Tools.setPrice(mContext, resPriceTv, detailBookInfoBean.m_fPrice, detailBookInfoBean.m_nUnit, true, false, true);
                    }
                }else{
                    Tools.setPrice(mContext, resPriceTv, detailBookInfoBean.getHotelDisplayPrice(bPayNow), detailBookInfoBean.getHotelUnit(bPayNow), false, false, true);
                    if(!bPayNow){
                        itemView.findViewById(R.id.textview_pay_later_tip).setVisibility(View.VISIBLE);
                    }
                }
                // A coupon of 100 means no discount, so the coupon block is hidden. Otherwise 80
                // shows "-20%", and the base price appears struck through next to the paid price.
                if (coupon == 100) {
                    couponLayout.setVisibility(GONE);
                } else {
                    couponText.setVisibility(VISIBLE);
                    couponText.setText("-" + (100 - coupon) + "%");
                    if(detailBookInfoBean.m_bIsExpedia){
                        Tools.setPrice(mContext, origalPriceTv, detailBookInfoBean.getHotelBasePrice(bPayNow)
                                , detailBookInfoBean.getHotelUnit(bPayNow), false, false, true);
                    }else {
                        if (Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType, mInfoItem.m_OrigPoitype)) {
                            Tools.setPrice(mContext, origalPriceTv, detailBookInfoBean.getViatorOriPrice(), detailBookInfoBean.m_nUnit, false, false, true);
                        } else {
                            Tools.setPrice(mContext, origalPriceTv, detailBookInfoBean.m_fPrice, detailBookInfoBean.m_nUnit, false, false, true);
                        }
                    }
                }
            }
            resTitleView.setText(detailBookInfoBean.m_PartnerName);
            // The people icon caps at 6: a maximum of 8 guests loads the drawable
            // icon_hotel_people_num6. A value of 0 leaves the people row as inflated.
            if(detailBookInfoBean.m_nMaxPeople != 0){
                int maxPeople = detailBookInfoBean.m_nMaxPeople > 6 ? 6 : detailBookInfoBean.m_nMaxPeople;
                itemView.findViewById(R.id.layout_people).setVisibility(View.VISIBLE);
                ImageView peopleImg = (ImageView) itemView.findViewById(R.id.imageview_people);
                peopleImg.setImageResource(mContext.getResources().getIdentifier("icon_hotel_people_num" + maxPeople, "drawable", mContext.getPackageName()));
            }
            // Local product pictures load from their zip file through a task. Local partner
            // pictures are read from the zip in place. If that gives no bitmap, the first online
            // URL is shown through bitmapUtils.
            if(detailBookInfoBean.m_bIsLocal) {
                Bitmap bookInfoBitmap = null;
                if (detailBookInfoBean.m_bIsProduct) {

                    Tools.getPoiZipPicByPathInTask(resPicImg, detailBookInfoBean.m_lSmallPicId,
                            detailBookInfoBean.m_sZipFullPath, (int) (mContext.getResources().getDisplayMetrics().density), com.common.utils.R.drawable.poiphoto_loading_s);
                } else {
                    bookInfoBitmap = Tools.getZipPartnerPicByZipPath(detailBookInfoBean.m_lSmallPicId, detailBookInfoBean.m_sZipFullPath, (int) (mContext.getResources().getDisplayMetrics().density));

                }
                if (resPicImg != null) {
                    if (bookInfoBitmap != null)
                        resPicImg.setImageBitmap(bookInfoBitmap);
                    else if (detailBookInfoBean.m_strOnlineUrl != null && detailBookInfoBean.m_strOnlineUrl != null && detailBookInfoBean.m_strOnlineUrl.size() != 0) {
                        bitmapUtils.display(resPicImg, detailBookInfoBean.m_strOnlineUrl.get(0).getUrl());
                    }
                }
            }else{
                // Non-local beans show their first online picture, or the default room picture
                // when they have no URL.
                if (resPicImg != null && bitmapUtils != null) {
                    if (detailBookInfoBean.m_strOnlineUrl != null && detailBookInfoBean.m_strOnlineUrl.size() != 0) {
                        bitmapUtils.display(resPicImg, detailBookInfoBean.m_strOnlineUrl.get(0).getUrl());
                    } else {
                        resPicImg.setImageDrawable(mContext.getResources().getDrawable(com.common.utils.R.drawable.defaultroom));
                    }
                } else if (detailBookInfoBean.m_bIsExpedia) {
                    resPicImg.setImageDrawable(mContext.getResources().getDrawable(com.common.utils.R.drawable.defaultroom));
                }
            }

            // This runs after the price text was set, so the rewritten m_fPrice is seen by later
            // readers of the bean, not by this card. A single price entry becomes the price, and
            // its size text is parsed into option rows. If any row holds more than one value, the
            // bean is marked as having multiple options.
            if(detailBookInfoBean.m_bIsProduct) {

                int flag = 1;
                String options[][] = null;
                if (null != detailBookInfoBean.m_priceInfoBeans) {
                    if (detailBookInfoBean.m_priceInfoBeans.length == 1) {
                        String sizeString = detailBookInfoBean.m_priceInfoBeans[0].getSize_desc();
                        detailBookInfoBean.m_fPrice = detailBookInfoBean.m_priceInfoBeans[0].getPrice();
                        if (null != sizeString) {
                            options = Tools.strToArray(sizeString);
                            for (int j = 0; j < options.length; j++) {
                                if(options[j] != null && options[j].length > 1) {
                                    flag = 2;
                                    break;
                                }
                            }
                        }
                    } else if (detailBookInfoBean.m_priceInfoBeans.length != 0) {
                        // With several entries, m_fPrice drops to the lowest one below its current
                        // value, and that index is recorded. For example, 50 with entries 40, 60,
                        // 35 ends at 35 and index 2. If no entry is lower, the position is left
                        // untouched.
                        detailBookInfoBean.m_bHasMultiPrice = true;
                        for (int m = 0; m < detailBookInfoBean.m_priceInfoBeans.length; m++) {
                            if (detailBookInfoBean.m_priceInfoBeans[m].getPrice() < detailBookInfoBean.m_fPrice) {
                                detailBookInfoBean.m_fPrice = detailBookInfoBean.m_priceInfoBeans[m].getPrice();
                                detailBookInfoBean.m_nLowPricePosition = m;
                            }
                        }
                    }
                    if(flag == 2) {
                        detailBookInfoBean.m_bHasMultiOptions = true;
                        detailBookInfoBean.m_MultiOptionsArray = options;
                    }
                }
            }
            // The card was inflated without a parent, so it has layout params only because the
            // addView above assigned them. Reading them before that call would return null.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = imageWidth;
            itemView.setLayoutParams(layoutParams);
            // Cards with a trip id open that trip as a recommended place in the full info view.
            // Others open the booking page for the current place.
            if(detailBookInfoBean.m_lTripId != 0){
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                        RecommendPOIBean recommenBean = PoiLogic.getInstance().bookInfo2Recommend(detailBookInfoBean);
                        mList.add(recommenBean);
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,
                                PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "Recommendation", true)
                                , PoiLogic.getInstance().recommendPOI2InfoBar(recommenBean, null, "Recommendation", true)
                                , 1, 0);
                    }
                });
            }else {
                itemView.findViewById(R.id.reservation_content_layout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpUtils.jump2BookingPoiPage(mContext, mInfoItem);
                    }
                });
            }
        }
    }

    /**
     * Kept so removeLoadRunnable can remove the parsing task from serviceHandler if it has not run
     * yet.
     */
    private ServiceRunnable onlineProductRunnable;
    private final int LOAD_PRODUCT = 13;
    private final int LOAD_COMPLEMENT = 14;
    private final int GET_DATA_SUCCESS = 15;
    /**
     * Created in a field initializer, so it runs messages on the thread that built the view. All
     * card and status updates from the background paths pass through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOAD_PRODUCT:
                    POIDetailBookInfoBean[] productArrs = (POIDetailBookInfoBean[]) msg.obj;
                    setOnlineData(productArrs);
                    break;
                // Sent for every failed or empty online result. It hides the section only for
                // places of the user-id type, and for other types it does nothing.
                case LOAD_COMPLEMENT:
                    if(Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype){
                        if(reservationLayout != null){
                            reservationLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Draws the locally loaded products, or falls back to the online fetch when there
                // are none. The first product's price, coupon and unit are pushed to the header,
                // with the price cut to an int, so 19.9 becomes 19.
                case GET_DATA_SUCCESS:
                    initFilterView();
                    fillOfflineReservation(bookInfoBeans);
                    if(bookInfoBeans != null && bookInfoBeans.length > 0){
                        PoiPriceBean poiPriceBean = new PoiPriceBean();
                        poiPriceBean.m_nPrice = (int) bookInfoBeans[0].m_fPrice;
                        poiPriceBean.m_nCoupon = bookInfoBeans[0].m_nCoupon;
                        poiPriceBean.m_nUnit = bookInfoBeans[0].m_nUnit;
                        ((DetailInfoItemView) detailItemView).setViatorPrice(poiPriceBean);
                    }
                    break;
            }
        }
    };

    /**
     * Fetches products over the network, then parses them on SynoriaApplication.serviceHandler and
     * posts LOAD_PRODUCT with the array or LOAD_COMPLEMENT on every failure. Without Wi-Fi and
     * with the 4G setting off, it returns without sending any message.
     */
    public void getOlineProducts() {
        // Without a server id there is nothing to look up, except for places of the user-id type,
        // which are fetched by user id instead.
        if ((mPoiDetailInfoBean == null || mPoiDetailInfoBean.m_lServerPoiId == 0) && Constant.POI_TYPE_BOOBUZ != mInfoItem.m_OrigPoitype) {
            mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
            return;
        }
        if (!Utils.isWifiOk() && !SettingUtil.getInstance().is4GLiveFuncOpen()) {
            return;
        }
        HttpServicesImp.HttpRequestCallBack2 httpRequestCallBack = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String callResult, final boolean isSuccess) {
                if (mPoiDetailInfoBean == null) {
                    mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                } else {
                    // The task name is built from the current time plus "13".
                    onlineProductRunnable = new ServiceRunnable(System.currentTimeMillis()+"13") {
                        @Override
                        public void run() {
                            String result = callResult;
                            // A result from a call that did not succeed is treated as empty and
                            // ends in LOAD_COMPLEMENT.
                            if (!isSuccess) {
                                result = null;
                            }
                            if (!TextUtils.isEmpty(result)) {
                                List<ProductInfoBean> list = ToJsonUtils.parseProductInfo(CTopWnd.RevertJSONPhotoSequence(result));
                                if (list != null && list.size() > 0) {
                                    list.removeAll(Collections.singleton(null));
                                    if(list.size() > 0) {
                                        POIDetailBookInfoBean[] poiBookArrs = PoiUtils.getProductOptions2(list);
                                        if (poiBookArrs != null && poiBookArrs.length > 0) {
                                            // The parsed products are stored on the detail bean
                                            // before the message is sent, so other readers see the
                                            // same array as the cards.
                                            mPoiDetailInfoBean.m_bookinfoBeans = poiBookArrs;
                                            mHandler.sendMessage(mHandler.obtainMessage(LOAD_PRODUCT, poiBookArrs));
                                        } else {
                                            mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                        }
                                    }else{
                                        mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                }
                            } else {
                                mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                            }
                        }
                    };
                    SynoriaApplication.serviceHandler.post(onlineProductRunnable);
                }
            }

            @Override
            public void onFailure(HttpException exception, final String result) {
                mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
            }

        };
        // Places of the user-id type are fetched by user id with the constant 3. Others are
        // fetched by static name and coordinates, unless the place is marked online, in which case
        // nothing is requested and no message follows.
        if(Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype && mPoiDetailInfoBean.m_lBoobuzUserId != 0){
            HttpServicesImp.getInstance().getOnlinePoiProducts(mPoiDetailInfoBean.m_lBoobuzUserId, 3, httpRequestCallBack);
        }else{
            if(!mPoiDetailInfoBean.m_bOnlinePOI)
                HttpServicesImp.getInstance().getOfflinePoiProducts(mPoiDetailInfoBean.m_sStaticName, mPoiDetailInfoBean.m_nStaticLat, mPoiDetailInfoBean.m_nStaticLng, httpRequestCallBack);
        }
    }

    /**
     * Dispatches on the id of the clicked view. The load-failed text retries the room search, the
     * instructions row opens the text page, the arrows scroll the strip, and the title row, the
     * button and the bottom views open the booking page.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        ProductIntentBean bean = new ProductIntentBean();
        bean.cityId = this.cityId;
        switch (v.getId()) {
            case R.id.textview_load_failed:
                resetExpediaData();
                break;
            case R.id.layout_checkin_instructions:
                Intent intent1 = new Intent(mContext, TbWebViewActivity.class);
                intent1.putExtra("title", mContext.getString(com.common.utils.R.string.sCheckInInstruction));
                intent1.putExtra("text", checkInStructionStr);
                intent1.putExtra("isOnlyDisplay", true);
                mContext.startActivity(intent1);
                break;
            case R.id.res_left_btn:
                horizontalScrollView.scrollLeft();
                break;
            case R.id.res_right_btn:
                horizontalScrollView.scrollRight();
                break;
            case R.id.reservation_top_layout:
            case R.id.layout_dish_delivery:
            case R.id.reservation_btn:
            case R.id.layout_bottom_book:
                JumpUtils.jump2BookingPoiPage(mContext, mInfoItem);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(FilterChangeBean bean) {
        if (cityId != 0 && bean != null && bean.cityId == cityId) {
            DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
            this.dbFilterBean = dbFilterBean;
            if(dbFilterBean != null){
                mFilterBean.setDbFilterBean(dbFilterBean);
            }
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
            preDateTv.setText(sdfDate.format(new Date(mFilterBean.getCheckIn())));
            nextDateTv.setText(sdfDate.format(new Date(mFilterBean.getCheckOut())));
            adultTv.setText(""+mFilterBean.getAdultCount());
            childTv.setText("" + mFilterBean.getChildCount());
            resetExpediaData();
        }
    }

    /**
     * Call when the view is discarded. It stops event delivery, removes pending product and
     * local-data messages, and removes both queued background tasks. A task that is already
     * running still finishes.
     */
    public void removeLoadRunnable(){
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(GET_DATA_SUCCESS);
        mHandler.removeMessages(LOAD_PRODUCT);
        if(loadOfflineRunnable != null){
            SynoriaApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
        }
        if(onlineProductRunnable != null) {
            SynoriaApplication.serviceHandler.removeCallbacks(onlineProductRunnable);
        }
    }

    private Runnable loadOfflineRunnable;

    /**
     * Applies a result from a filter screen. Hotel date ranges use the first and last date, and
     * only a real change is saved, broadcast and searched again. A ticket date sets check-in only,
     * with no save or search. A people result returns on null data and acts only when the
     * room-group string differs.
     */
    public void setDateAndPeople(int requestCode, Intent data){
        if(requestCode == HOTEL_FILTER){
            List<Date> dates = (List<Date>) data.getSerializableExtra("dates");
            preDateTv.setTextColor(preDateTv.getHintTextColors());
            nextDateTv.setTextColor(nextDateTv.getHintTextColors());
            Date firstDate = dates.get(0);
            Date lastDate = dates.get(dates.size() - 1);
            long checkIn = firstDate.getTime();
            long checkOut = lastDate.getTime();
            // With the same check-in and check-out as before, nothing is saved and no search runs.
            if(mFilterBean.getCheckIn() != checkIn || mFilterBean.getCheckOut() != checkOut){
                if(dbFilterBean == null){
                    dbFilterBean = new DBFilterBean();
                    dbFilterBean.setCityId(cityId);
                    dbFilterBean.setType(2);
                }
                dbFilterBean.setCheckIn(checkIn);
                dbFilterBean.setCheckOut(checkOut);
                // The record is saved before the event is posted, because event handlers reload it
                // from FilterOperDb.
                FilterOperDb.getInstance().insert(dbFilterBean);
                FilterChangeBean filterChangeBean = new FilterChangeBean();
                filterChangeBean.cityId = cityId;
                EventBus.getDefault().post(filterChangeBean);
                mFilterBean.setCheckOut(checkOut);
                mFilterBean.setCheckIn(checkIn);
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
                preDateTv.setText(sdfDate.format(firstDate));
                nextDateTv.setText(sdfDate.format(lastDate));
                resetExpediaData();
            }
        }else if(requestCode == TICKET_FILTER ){
            Date date = (Date) data.getSerializableExtra("date");
            long checkIn = date.getTime();
            mFilterBean.setCheckIn(checkIn);
            preDateTv.setText(new SimpleDateFormat("dd-MM-yyyy").format(checkIn));
        }else if( PEOPLE_SELECT ==requestCode){
            if(null==data) return;
            List<HotelPeopleSetBean> mList = (List<HotelPeopleSetBean>) data.getSerializableExtra("people");
            String roomGroup = Tools.getRoomGroupStr(mList);
            if (!TextUtils.equals(roomGroup, mFilterBean.getRoomGroup())) {
                // [0] 成人数, [1] 孩子数
                int[] peopleCounts = Tools.getChildAndAdultCount(mList);
                mFilterBean.setAdultCount(peopleCounts[0]);
                mFilterBean.setChildCount(peopleCounts[1]);
                adultTv.setText("" + peopleCounts[0]);
                childTv.setText("" + peopleCounts[1]);
                mFilterBean.setRoomGroup(roomGroup);
                // Guest counts are saved only once a check-in date exists. The search below runs
                // in both cases.
                if (mFilterBean.getCheckIn() != 0) {
                    if (dbFilterBean == null) {
                        dbFilterBean = new DBFilterBean();
                        dbFilterBean.setCityId(cityId);
                        dbFilterBean.setType(2);
                    }
                    dbFilterBean.setAdultCount(peopleCounts[0]);
                    dbFilterBean.setChildCount(peopleCounts[1]);
                    dbFilterBean.setRoomGroup(roomGroup);
                    FilterOperDb.getInstance().insert(dbFilterBean);
                    FilterChangeBean filterChangeBean = new FilterChangeBean();
                    filterChangeBean.cityId = cityId;
                    EventBus.getDefault().post(filterChangeBean);
                }
                resetExpediaData();
            }
        }
    }

    private View bottomBookView;

    /**
     * Registers the bottom book view for clicks but keeps it unclickable until setOnlineData or
     * fillOfflineReservation has products to show.
     */
    public void setBottomView(View view){
        if(view != null){
            bottomBookView = view;
            bottomBookView.setOnClickListener(this);
            bottomBookView.setClickable(false);
        }
    }

    /**
     * Starts a hotel room search and resets every status view and the pay lists first. With no
     * check-in set, it searches from tomorrow to the day after, at the current time of day. For
     * example, on day 10 that is day 11 to day 12. When a check-in exists, the stored check-out is
     * used as it is.
     */
    private void getExpediaAvailableRoom() {
        payNowList.clear();
        payLaterList.clear();
        paySelectView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        cancalLayout.setVisibility(View.GONE);
        checkInStructionLayout.setVisibility(View.GONE);
        noVacancyView.setVisibility(View.GONE);
        isCancel =false;
        long checkInDate = 0;
        long checkOutDate = 0;
        if(mFilterBean != null){
            checkInDate = mFilterBean.getCheckIn();
            checkOutDate = mFilterBean.getCheckOut();
        }
        if(checkInDate == 0){
            Date date = new Date();
            Calendar calendar=new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE,1);//把日期往后增加一天,整数往后推,负数往前移动
            checkInDate=calendar.getTime().getTime(); //这个时间就是日期往后推一天的结果
            calendar.add(Calendar.DATE,1);//把日期往后增加一天,整数往后推,负数往前移动
            checkOutDate=calendar.getTime().getTime();
        }
        long checkIn = checkInDate;
        long chectOut = checkOutDate;
        String roomGroup = mFilterBean.getRoomGroup();
        // This search's token. It is compared with lastTime in the callback so that an older,
        // slower answer cannot overwrite a newer one.
        final long time = System.currentTimeMillis();
        lastTime = time;
        HotelLogic.getInstance().searchAvailableRoom(mPoiDetailInfoBean.GetExpediaBookingId(), checkIn, chectOut,
                roomGroup, mInfoItem.m_strSimpleName, mPoiDetailInfoBean.m_strAddress,
                new HotelLogic.HotelRoomCallBack() {
                    @Override
                    public void callBack(final boolean isSuccess, final HotelRoomCallBackBean bean) {
                        if(time != lastTime){
                            return;
                        }
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSuccess) {
                                    // A successful search without a room array means no rooms are
                                    // free for these dates.
                                    if (bean.rooms == null) {
                                        progressBar.setVisibility(View.GONE);
                                        loadFailView.setVisibility(View.GONE);
                                        noVacancyView.setVisibility(View.VISIBLE);
                                    } else {
                                        checkInStructionStr = bean.checkInInstructions;
                                        if(!TextUtils.isEmpty(checkInStructionStr)){
                                            checkInStructionLayout.setVisibility(View.VISIBLE);
                                        }else{
                                            checkInStructionLayout.setVisibility(View.GONE);
                                        }
                                        // The header gets the first room's pay-now price when it
                                        // has a pay-now rate, otherwise its pay-later price.
                                        if (detailItemView != null) {
                                            POIDetailBookInfoBean bookInfoBean = bean.rooms[0];
                                            if(bookInfoBean.getRateInfoBean(true) != null) {
                                                ((DetailInfoItemView) detailItemView).setHotelPrice(bookInfoBean.getHotelDisplayPrice(true), bookInfoBean.getGrossProfitOnline(true), bookInfoBean.getHotelUnit(true));
                                            }else{
                                                ((DetailInfoItemView) detailItemView).setHotelPrice(bookInfoBean.getHotelDisplayPrice(false), bookInfoBean.getGrossProfitOnline(false), bookInfoBean.getHotelUnit(false));
                                            }
                                        }
                                        mPoiDetailInfoBean.m_bookinfoBeans = bean.rooms;
                                        payNowList = bean.payNowList;
                                        payLaterList = bean.payLaterList;
                                        // The pay switch is shown only when both lists have rooms,
                                        // and the current mode is kept. When just one list has
                                        // rooms, the mode is forced to that list and the switch
                                        // state is updated to match.
                                        if(payNowList.size() != 0 && payLaterList.size() != 0){
                                            paySelectView.setVisibility(View.VISIBLE);
                                            if(bPayNow) {
                                                setOnlineData(payNowList.toArray(new POIDetailBookInfoBean[payNowList.size()]));
                                            }else{
                                                setOnlineData(payLaterList.toArray(new POIDetailBookInfoBean[payLaterList.size()]));
                                            }
                                            progressBar.setVisibility(View.GONE);
                                            loadFailView.setVisibility(View.GONE);
                                            noVacancyView.setVisibility(View.GONE);
                                        }
                                        else if (payNowList.size() == 0 && payLaterList.size() != 0) {
                                            bPayNow = false;
                                            paySelectView.setPayStatus(false);
                                            setOnlineData(payLaterList.toArray(new POIDetailBookInfoBean[payLaterList.size()]));
                                            progressBar.setVisibility(View.GONE);
                                            loadFailView.setVisibility(View.GONE);
                                            noVacancyView.setVisibility(View.GONE);
                                        }else if(payLaterList.size() == 0 && payNowList.size() != 0){
                                            bPayNow = true;
                                            paySelectView.setPayStatus(true);
                                            setOnlineData(payNowList.toArray(new POIDetailBookInfoBean[payNowList.size()]));
                                            progressBar.setVisibility(View.GONE);
                                            loadFailView.setVisibility(View.GONE);
                                            noVacancyView.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // On failure, the header price is set to 0 in the user's
                                    // currency, and the load-failed text is shown. Clicking it
                                    // reruns the search.
                                    if(detailItemView != null){
                                        ((DetailInfoItemView)detailItemView).setHotelPrice(0,0,SettingUtil.getInstance().getCurrency());
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    loadFailView.setVisibility(View.VISIBLE);
                                    noVacancyView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * When set, setOnlineData shows the cancel layout. Each new room search resets it to false.
     */
    private boolean isCancel;
    /**
     * Clears everything left from the last search before a new one: it hides the button, drops the
     * stored rooms from the detail bean, removes the cards and hides the card area, then calls
     * getExpediaAvailableRoom.
     */
    private void resetExpediaData(){
        progressBar.setVisibility(View.VISIBLE);
        if(reservationBtn != null){
            reservationBtn.setVisibility(View.GONE);
        }
        loadFailView.setVisibility(View.GONE);
        noVacancyView.setVisibility(View.GONE);
        mPoiDetailInfoBean.m_bookinfoBeans = null;
        if(reservationContainer != null){
            reservationContainer.removeAllViews();
        }
        if(reservationGoodsView != null){
            reservationGoodsView.setVisibility(View.GONE);
        }
        getExpediaAvailableRoom();
    }
}
