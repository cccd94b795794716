/*
 * Shows a swipeable pager with one ProductDetailFragment per bookable item of a point of interest,
 * and returns the session's cart list when the user backs out. onCreate reads a ProductIntentBean
 * from the intent, optionally shows a draggable partner badge, filters the items, finds the page
 * of the current item and builds the fragments. Page changes stop auto-play on the old fragment
 * and start it on the new one. Date or guest results from other screens update the shared filter,
 * persist it, announce it on EventBus and reload available rooms into every fragment. On destroy
 * the global cart list is saved on a background thread.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.ProductDetailAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.ProductDetailFragment;
import com.synoria.map.logics.HotelLogic;
import com.synoria.taxi.activitys.UserAgreementActivity;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 商品详情页面
 */
public class ProductDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Pager holding one ProductDetailFragment per entry of productList, in the same order.
     */
    private ViewPager viewPager;
    private ProductDetailAdapter adapter;
    private List<Fragment> fragmentList;
    /**
     * Items left after initData's filter; page index i always maps to productList.get(i) and
     * fragmentList.get(i).
     */
    private List<POIDetailBookInfoBean> productList;
    /**
     * Index of the page for the item the caller opened; set in initData and then updated by the
     * slide buttons' target.
     */
    private int currentPos = 0;
    private Context mContext;
    /**
     * Callback through which the left and right slide buttons report their view id.
     */
    public static interface ClickListener{
        void selectPos(int pos);
    }

    /**
     * Handed back to the caller as the "cartBeans" extra in onBackPressed.
     */
    public List<CartBean> cartBeans = new LinkedList<CartBean>();

    /**
     * Moves the pager one page per button press and ignores presses at either end; e.g. with 3
     * items and currentPos 2, the right button returns without moving.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void selectPos(int id) {
            switch (id){
                case R.id.detail_slide_left_button:
                    if (currentPos == 0)
                        return;
                    else
                        viewPager.setCurrentItem(currentPos-1);
                    break;
                case R.id.detail_slide_right_button:
                    if (currentPos == productList.size() - 1)
                        return;
                    else
                        viewPager.setCurrentItem(currentPos + 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Read once from the intent; initView, initData and the hotel filter code all dereference it.
     */
    private ProductIntentBean productIntentBean;

    /**
     * Request codes matched in onActivityResult; results for any other code are ignored.
     */
    private final int TICKET_FILTER = 201;
    private final int HOTEL_FILTER = 202;
    private final int PEOPLE_SELECT = 203;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_layout);
        mContext = this;
        // Must run first: initView reads productIntentBean.poiRecommendedType, and initData needs
        // the viewPager that initView looks up.
        getIntentData();
        initView();
        initData();
    }

    /**
     * Raw pointer position at the last drag event; MOVE shifts the badge by the change since then.
     */
    private int lastX;
    private int lastY;
    public ImageButton alertWinImg;
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw pointer position at press, used on release to tell a tap from a drag.
     */
    private int downX ;
    private int downY;
    /**
     * True when the last release was within 5 px of the press; the click listener opens the
     * agreement screen only then.
     */
    private boolean clickormove;
    /**
     * Created on the first drag release; stays null until then, which makes onConfigurationChanged
     * do nothing.
     */
    private RelativeLayout.LayoutParams alertImgBtnParams;

    private void initView(){
        viewPager = (ViewPager)findViewById(R.id.product_viepager);
        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout)findViewById(com.common.utils.R.id.fragment_layout);
        // Keeps the drag bounds and the largest margins current; the badge is 60 dp square, so
        // e.g. a 1080 px wide layout at 3x density gives maxLeftMargin 1080 - 180 = 900.
        customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
              screenWidth = w;
              screenHeight = h;
                maxLeftMargin = w - Tools.dip2px(ProductDetailActivity.this,60);
                maxTopMargin = h - Tools.dip2px(ProductDetailActivity.this,60);
            }
        });
        // Hotel items get the Expedia badge and attraction items the Viator badge; any other type
        // shows none.
        if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
            showFloatButton(true);
        }else if(Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)){
            showFloatButton(false);
        }
    }

    private void getIntentData(){
       productIntentBean = (ProductIntentBean) getIntent().getSerializableExtra("productIntentBean");
    }

    private void initData(){
        // Copies the array into an ArrayList so entries can be removed below.
        if(productIntentBean!=null && productIntentBean.bookInfoBeans!=null)
            productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
        if(productList!=null){
        	// Keeps only entries that are products with m_lTripId 0 and removes all others; i--
        	// makes the loop recheck the index a removed entry vacated.
        	for (int i = 0; i < productList.size(); i++) {
				POIDetailBookInfoBean bean = productList.get(i);
				if(bean.m_bIsProduct && bean.m_lTripId==0) continue;
				productList.remove(bean);
				if(currentPos!=0)
					currentPos--;
				i--;
			}
        	// Picks the page of the caller's current item: non-Expedia items match on product id,
        	// Expedia items on both rateCode and roomTypeCode. If several match, the last one
        	// wins.
        	for (int i = 0; i < productList.size(); i++) {
        		POIDetailBookInfoBean bean = productList.get(i);
				if(!productIntentBean.currBookInfoBean.m_bIsExpedia && productIntentBean.currBookInfoBean.m_lProductId==bean.m_lProductId
						|| productIntentBean.currBookInfoBean.m_bIsExpedia && TextUtils.equals(bean.rateCode, productIntentBean.currBookInfoBean.rateCode) && TextUtils.equals(bean.roomTypeCode, productIntentBean.currBookInfoBean.roomTypeCode))
        		currentPos = i;
			}
        	
            fragmentList = new ArrayList<Fragment>();
            for (int i = 0;i<productList.size();i++){
                POIDetailBookInfoBean bean = productList.get(i);
                ProductDetailFragment fragment = new ProductDetailFragment();
                Bundle bundle = new Bundle();
                // Every fragment gets the same POI-level arguments plus its own index and item in
                // "position" and "bookInfoBean".
                bundle.putBoolean("bBoobuz", productIntentBean.poiResourceType == 3);
                bundle.putInt("currPos", currentPos);
                bundle.putInt("position",i);
                bundle.putLong("userId", productIntentBean.poiId);
                bundle.putInt("poiType", productIntentBean.poiRecommendedType);
                bundle.putInt("packageId", productIntentBean.packageId);
                bundle.putInt("packageId", productIntentBean.packageId);
                bundle.putString("iconName", productIntentBean.iconName);
                bundle.putLong("pictureId", productIntentBean.smallPicId);
                bundle.putSerializable("bookInfoBean",bean);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
        }
        // Seeds the previous page so the first onPageSelected stops auto-play on the starting
        // fragment.
        prePosition = currentPos;
        adapter = new ProductDetailAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // The listener is attached before this call, so landing on a page other than 0 triggers
        // onPageSelected.
        viewPager.setCurrentItem(currentPos);
        if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
            // Loads the saved hotel filter (type 2) for this city; setDateAndPeople updates this
            // record, or creates it if none was found.
            dbFilterBean = FilterOperDb.getInstance().getRecord(productIntentBean.cityId,2);
        }
    }
    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK, even when the cart list is empty.
        Intent intent = new Intent();
        intent.putExtra("cartBeans", (Serializable) cartBeans);
        setResult(RESULT_OK, intent );
        super.onBackPressed();

    }
    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }
    private int prePosition;

    @Override
    public void onPageSelected(int i) {
        Fragment itemFragment = fragmentList.get(prePosition);
        if(itemFragment!=null && itemFragment instanceof ProductDetailFragment){
            ProductDetailFragment fragment = (ProductDetailFragment)itemFragment;
            fragment.stopAutoPlayThread();
        }
        Fragment selectedFragment = fragmentList.get(i);
        if(selectedFragment!=null && selectedFragment instanceof ProductDetailFragment){
            ProductDetailFragment fragment = (ProductDetailFragment)selectedFragment;
            fragment.startAutoPlayThread();
            fragment.resetCart();
        }
        prePosition = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
    @Override
    public Resources getResources() {
        return Tools.getResource(Tools.getAppLocale());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the static CartUtils.cartBeanList off the main thread; this runs after
        // super.onDestroy.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any result for these three codes that carries data is
        // applied.
        switch (requestCode){
            case HOTEL_FILTER:
            case TICKET_FILTER:
            case PEOPLE_SELECT:
                if(data!=null) {
                    setDateAndPeople(requestCode, data);
                }
                break;
        }
    }

    /**
     * flag selects how data is read: HOTEL_FILTER expects a "dates" list, PEOPLE_SELECT a "people"
     * list. Nothing happens when the new values equal the current filter.
     */
    public void setDateAndPeople(int flag,Intent data) {
        if (HOTEL_FILTER == flag) {
            List<Date> dates = (List<Date>) data.getSerializableExtra("dates");
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy",Tools.getAppLocale());
            // The first selected date is check-in and the last is check-out, whatever lies
            // between.
            Date checkInDate = dates.get(0);
            Date checkOutDate = dates.get(dates.size()-1);
            long checkIn = checkInDate.getTime();
            long checkOut = checkOutDate.getTime();
            // Skips the save, event and room reload when neither date changed.
            if(productIntentBean.filterBean.getCheckIn()!=checkIn || productIntentBean.filterBean.getCheckOut()!=checkOut) {
                // Creates the filter record lazily with the same city and type 2 that initData
                // queried.
                if(dbFilterBean==null){
                    dbFilterBean = new DBFilterBean();
                    dbFilterBean.setCityId(productIntentBean.cityId);
                    dbFilterBean.setType(2);
                }
                dbFilterBean.setCheckIn(checkIn);
                dbFilterBean.setCheckOut(checkOut);
                // The record is saved before FilterChangeBean is posted, so subscribers that
                // reload the filter for this city see the new dates.
                FilterOperDb.getInstance().insert(dbFilterBean);

                FilterChangeBean filterChangeBean = new FilterChangeBean();
                filterChangeBean.cityId = productIntentBean.cityId;
                EventBus.getDefault().post(filterChangeBean);

                productIntentBean.filterBean.setCheckOut(checkOut);
                productIntentBean.filterBean.setCheckIn(checkIn);
                getExpediaAvailableRoom();
            }
        }else if (PEOPLE_SELECT == flag && data != null) {
            // Guest changes are detected by comparing room-group strings rather than counts.
            List<HotelPeopleSetBean> mList = (List<HotelPeopleSetBean>) data.getSerializableExtra("people");
            String roomGroup = Tools.getRoomGroupStr(mList);
            if(!TextUtils.equals(roomGroup, productIntentBean.filterBean.getRoomGroup())){
                // count[0] holds the adults and count[1] the children.
                int[] count = Tools.getChildAndAdultCount(mList);
                productIntentBean.filterBean.setAdultCount(count[0]);
                productIntentBean.filterBean.setChildCount(count[1]);
                productIntentBean.filterBean.setRoomGroup(roomGroup);
                // The filter is persisted and announced only once a check-in date is set, but
                // rooms are reloaded either way.
                if(productIntentBean.filterBean.getCheckIn()!=0) {
                    if(dbFilterBean==null){
                        dbFilterBean = new DBFilterBean();
                        dbFilterBean.setCityId(productIntentBean.cityId);
                        dbFilterBean.setType(2);
                    }
                    dbFilterBean.setAdultCount(count[0]);
                    dbFilterBean.setChildCount(count[1]);
                    dbFilterBean.setRoomGroup(roomGroup);
                    FilterOperDb.getInstance().insert(dbFilterBean);
                    FilterChangeBean filterChangeBean = new FilterChangeBean();
                    filterChangeBean.cityId = productIntentBean.cityId;
                    EventBus.getDefault().post(filterChangeBean);
                }
                getExpediaAvailableRoom();
            }
        }
    }

    /**
     * Reads dates and room group from the shared filter, tells each fragment a reload is starting,
     * then searches rooms through HotelLogic and hands the result to every fragment.
     */
    public void getExpediaAvailableRoom(){
        long checkInDate = 0;
        long checkOutDate = 0;
		if(productIntentBean.filterBean != null) {
			checkInDate = productIntentBean.filterBean.getCheckIn();
			checkOutDate = productIntentBean.filterBean.getCheckOut();
		}
        String roomGrounp = productIntentBean.filterBean.getRoomGroup();
        // With no check-in chosen, the search defaults to tomorrow through the day after at the
        // current time of day; e.g. opened at 10:00 on day D, it uses D+1 10:00 to D+2 10:00.
        if(checkInDate==0) {
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(calendar.DATE, 1);
            date = calendar.getTime();
            checkInDate = date.getTime();
            calendar.add(calendar.DATE, 1);
            date = calendar.getTime();
            checkOutDate = date.getTime();
        }
        // Each page must hold a ProductDetailFragment, since each one is cast without a check.
        for (int i = 0;i<fragmentList.size();i++){
            ProductDetailFragment fragment = (ProductDetailFragment)fragmentList.get(i);
            fragment.getNewRoomInfo();
        }
        // Final copies so the callback passes fragments the dates that were actually searched,
        // defaults included.
        final long checkIn = checkInDate;
        final long chectOut = checkOutDate;
        HotelLogic.getInstance().searchAvailableRoom(productIntentBean.expediaBookingId, checkInDate, checkOutDate, roomGrounp, productIntentBean.title, "", new HotelLogic.HotelRoomCallBack() {
            @Override
            public void callBack(boolean isSuccess, HotelRoomCallBackBean bean) {
                // Success with no rooms gives each fragment an empty list, while failure passes
                // null, so fragments can tell "none available" from a failed search.
                if (isSuccess) {
                    POIDetailBookInfoBean[] rooms = bean.rooms;
                    List<POIDetailBookInfoBean> mList = new ArrayList<POIDetailBookInfoBean>();
                    if (rooms != null) {
                        mList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(rooms));
                    }
                    for (int i = 0; i < fragmentList.size(); i++) {
                        ProductDetailFragment fragment = (ProductDetailFragment) fragmentList.get(i);
                        fragment.loadList(roomGrounp, checkIn, chectOut, mList);
                    }
                } else {
                    for (int i = 0; i < fragmentList.size(); i++) {
                        ProductDetailFragment fragment = (ProductDetailFragment) fragmentList.get(i);
                        fragment.loadList(roomGrounp, checkIn, chectOut, null);
                    }
                }
            }
        });
    }

    private DBFilterBean dbFilterBean;
    /**
     * bExpedia chooses the badge image and the agreement type the click opens (5 for Expedia, 6
     * otherwise).
     */
    public void showFloatButton(final boolean bExpedia){
        alertWinImg = (ImageButton)findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        alertWinImg.setBackgroundResource(bExpedia?R.drawable.partner_expedia:R.drawable.partner_viator);
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction())   {
                    case MotionEvent.ACTION_DOWN:
                        //获取拖动的点的坐标
                        lastX = (int)motionEvent.getRawX();
                        lastY = (int)motionEvent.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves by the change since the last MOVE event, not since the press, so
                        // the offset does not build up.
                        int dx = (int)motionEvent.getRawX() - lastX;
                        int dy = (int)motionEvent.getRawY() - lastY;
                        int left = view.getLeft() + dx;
                        int top = view.getTop() + dy;
                        int right = view.getRight() + dx;
                        int bottom = view.getBottom() + dy;
                        // Clamps to the layout size from onSizeChanged, keeping the width and
                        // height; e.g. left 10 with dx -30 gives -20, so left becomes 0 and right
                        // the view width.
                        if(left<0) {
                            left = 0;
                            right = left + view.getWidth();
                        }
                        if(right>screenWidth){
                            right = screenWidth;
                            left = right - view.getWidth();
                        }
                        if(top<0){
                            top = 0;
                            bottom = top + view.getHeight();
                        }
                        if(bottom>screenHeight){
                            bottom = screenHeight;
                            top = bottom - view.getHeight();
                        }
                        // layout() moves the view only until the parent lays out again; the
                        // margins set on release make the new position stick.
                        view.layout(left,top,right,bottom);
                        //将当前的位置再次设置
                        lastX = (int)motionEvent.getRawX();
                        lastY = (int)motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is a release within 5 px of the press on both axes; anything
                        // larger counts as a drag.
                        if(Math.abs((int) (motionEvent.getRawX() - downX))<=5 && Math.abs((int)(motionEvent.getRawY()-downY))<=5)
                            clickormove = true;
                        else
                            clickormove = false;
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(ProductDetailActivity.this,60),Tools.dip2px(ProductDetailActivity.this,60));
                        alertImgBtnParams.leftMargin = view.getLeft();
                        alertImgBtnParams.topMargin = view.getTop();
                        Debuglog.i("buttonmargin","onTounch leftMargin=" + view.getLeft() + ",topMargin=" + view.getTop());
                        alertImgBtnParams.setMargins(view.getLeft(),view.getTop(),0,0);
                        view.setLayoutParams(alertImgBtnParams);
                        break;
                }
                // Returning false lets the view's own handling run, so the click listener still
                // fires after ACTION_UP and reads the flag set just above.
                return false;
            }
        });
        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickormove){
                    Intent intent = new Intent(ProductDetailActivity.this,UserAgreementActivity.class);
                    intent.putExtra("type",bExpedia?5:6);
                    startActivity(intent);
                }
            }
        });
    }

    private int maxLeftMargin;
    private int maxTopMargin;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Deferred by 100 ms; the clamp reads maxLeftMargin and maxTopMargin, which the size
        // listener sets from the new layout size.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if(alertImgBtnParams!=null) {
                    int leftMargin = alertImgBtnParams.leftMargin;
                    int topMargin = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin", "leftMargin=" + leftMargin + ",topMargin=" + topMargin);
                    // Each margin is capped at its maximum; e.g. leftMargin 1500 with
                    // maxLeftMargin 900 becomes 900, while values below the cap stay as they are.
                    if (maxTopMargin <= topMargin) {
                        alertImgBtnParams.topMargin = maxTopMargin;
                    } else
                        alertImgBtnParams.topMargin = topMargin;
                    if (maxLeftMargin <= leftMargin) {
                        alertImgBtnParams.leftMargin = maxLeftMargin;
                    } else
                        alertImgBtnParams.leftMargin = leftMargin;
                    Debuglog.i("buttonmargin", "maxLeft=" + maxLeftMargin + ",maxTop=" + maxTopMargin + ",leftMargin=" + alertImgBtnParams.leftMargin + ",topMargin=" + alertImgBtnParams.topMargin);
                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin,alertImgBtnParams.topMargin,0,0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }
            }
        }, 100);
    }
}
