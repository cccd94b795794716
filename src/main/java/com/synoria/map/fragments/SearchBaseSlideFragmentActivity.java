/*
 * Runs a search screen that shows a row of tab titles over a ViewPager of fragments, or a single
 * fragment container instead, under a title bar with a back button, a city selector and a
 * nearby-search title. onCreate binds the views and calls setMapCenter, which reads the current
 * position through CTopWnd on the application handler and then returns to the UI thread to fill in
 * the city name and title. Callers build the tabs through one of the setFragmentTabs overloads,
 * which size each tab from the screen width and orientation. changeWidth repeats that sizing after
 * a configuration change. A draggable floating image button, enabled by showFloatButton, stores
 * its dropped position in layout-param and margin fields that onSizeChanged and
 * onConfigurationChanged keep inside the screen.
 */
package com.synoria.map.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.jnibean.SearchCenterAndCity;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.taxi.activitys.UserAgreementActivity;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.List;

public class SearchBaseSlideFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView nearbyTitleTv;
    private ImageView nearLeftImg;
    public View llNearbyTitle;
    private TextView cityValue;
    /**
     * These are tab-count thresholds for each orientation. Once the number of tabs reaches the
     * threshold, each tab gets a fixed width of screen width divided by the threshold, so tabs
     * beyond it run past the screen edge. With fewer tabs, the screen width is shared equally
     * among them.
     */
    public int landspaceNumber=8;
    public int portraitNumber=5;
    private PagerSlidingTabStrip pagerTabStrip;
    public ViewPager viewPager;
    public LinearLayout tabLayout;
    public PagerSlidingTabAdapter slidTabAdapter;
    private LayoutInflater mInflater;
    private LinearLayout fragmentContainer;

    public View filterLayout;
    public View filterBtn;
    public View sortBtn;
    public View halfTransparentView;
    public ImageButton alertWinImg;
    
    public MPoint mPoint;
    public String centerName;
    public ImageView searchIcon;
    public MPoint mapCenterPoint;
    public TextView searchTitle;
    private ViewPager.OnPageChangeListener listener;

    /**
     * This is the only message code mHandler reacts to. Any other what value is ignored.
     */
    private final int SET_NEARBY_TITLE = 1;
    // Sets the nearby title text passed as the message object
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    setNearTitleText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search_slide);
        // The ids from com.common.utils.R belong to the shared title bar and container layout. The
        // tab views use this module's R.
        halfTransparentView = findViewById(com.common.utils.R.id.viewId);
        fragmentContainer=(LinearLayout)findViewById(com.common.utils.R.id.fragment_container);
        // The custom layout reports its own size whenever it changes. The drag clamp and the
        // post-rotation margin clamp both read the values stored here.
        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(com.common.utils.R.id.fragment_layout);
        customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // screenWidth and screenHeight are the drag bounds in showFloatButton. The max
                // margins keep a button 60 dip wide inside the layout. For example, w = 1080 with
                // dip2px giving 180 yields maxLeftMargin = 900.
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin = w - Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60);
                maxTopMargin = h - Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60);
            }
        });
        mInflater = LayoutInflater.from(this);
        tabLayout = (LinearLayout)findViewById(R.id.tab_layout);
        pagerTabStrip=(PagerSlidingTabStrip)findViewById(R.id.slidingTabStrip);
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        findViewById(com.common.utils.R.id.btnMenuView).setVisibility(View.GONE);
        findViewById(com.common.utils.R.id.map_img).setVisibility(View.GONE);
        View btnback=findViewById(com.common.utils.R.id.btn_back);
        btnback.setVisibility(View.VISIBLE);
        btnback.setOnClickListener(this);
        // nearLeftImg and searchIcon below are both looked up from left_image, so they are the
        // same ImageView. hideSearchIcon and setNearTitleGone therefore affect one view.
        nearLeftImg = (ImageView)findViewById(com.common.utils.R.id.left_image);
        llNearbyTitle = findViewById(com.common.utils.R.id.ll_nearby_title);
        nearbyTitleTv = (TextView)findViewById(com.common.utils.R.id.nearby_title);
        cityValue = (TextView)findViewById(com.common.utils.R.id.tv_city_value);
        findViewById(com.common.utils.R.id.ll_select_city).setOnClickListener(this);
        searchIcon = (ImageView)findViewById(com.common.utils.R.id.left_image);
        searchTitle = (TextView) findViewById(com.common.utils.R.id.search_textview);
        searchTitle.setOnClickListener(this);
        filterLayout = findViewById(com.common.utils.R.id.filterLayout);
        filterBtn = findViewById(com.common.utils.R.id.layout_filter);
        sortBtn = findViewById(com.common.utils.R.id.layout_sort);
        // This runs last so that cityValue and nearbyTitleTv are already bound when the UI-thread
        // part of setMapCenter sets their text.
        setMapCenter();

    }

    public void showSearchTitle(String strSearchText) {
        if (searchTitle != null) {
            searchTitle.setText(strSearchText);
        }
    }

    public void setMapCenter(){
        // The CTopWnd calls run on whatever thread zorroHandler belongs to. Only the resulting
        // strings are carried to the UI thread for the view updates.
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                mPoint  = CTopWnd.GetPosition();
                // The current position becomes both the search center and the current admin point
                // before the center name and city are read back. The later Get calls depend on
                // this order.
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                centerName = CTopWnd.GetSearchCenterName();
                final SearchCenterAndCity searchCenterAndCity = CTopWnd.GetSearchCenterAndCity();
                // The title is built from a format string with the search center name from
                // GetSearchCenterAndCity. The centerName field stored just above is not used here.
                final String formattedTitle = Tools.formateString(com.common.utils.R.string.sSearchAroundxxx, new String[]{ searchCenterAndCity.searchcentername});
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(cityValue!=null){
                            cityValue.setText(searchCenterAndCity.cityname);
                        }
                        setNearTitleText(formattedTitle);
                    }
                });
            }
        });
    }
    public void addFragment(Fragment fragment){
        // The container is made visible before the transaction. commit only schedules the add, so
        // the fragment attaches on a later main-thread pass. Committing after the activity state
        // is saved raises IllegalStateException in the support library.
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(com.common.utils.R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }
    
    public void hideSearchIcon() {
        if (searchIcon != null) {
            searchIcon.setVisibility(View.INVISIBLE);;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setTabLayoutGone() {
    	// This hides only the strip. The tabLayout field and the ViewPager remain visible.
    	View tabLayout = findViewById(R.id.slidingTabStrip);
    	if (tabLayout != null) {
			tabLayout.setVisibility(View.GONE);
		}
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
        // The position is captured each time the activity pauses. It stays in mapCenterPoint for
        // callers to compare against after resuming.
        mapCenterPoint = CTopWnd.GetPosition();
    }
    
    public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener) {
    	// The listener is kept in a field and handed to the strip, which owns the pager once
    	// setViewPager has run.
    	this.listener = listener;
    	pagerTabStrip.setOnPageChangeListener(listener);
    }
    
    public void setNearTitleText(int textId) {
        if (nearbyTitleTv != null) {
            nearbyTitleTv.setText(textId);
        }
    }

    public void setNearTitleText(String text) {
        if (nearbyTitleTv != null) {
            nearbyTitleTv.setText(text);
        }
    }
    
    public void setNearTitleGone() {
    	// This dereferences both views without null checks, so it needs onCreate to have bound
    	// them. nearLeftImg is the same view as searchIcon.
    	nearbyTitleTv.setVisibility(View.GONE);
    	nearLeftImg.setVisibility(View.GONE);
    }
    
    public void setOffscreenPageLimit(int number){
        viewPager.setOffscreenPageLimit(number);
        // A limit of 1 is treated as a single-page mode and hides both the pager and its tab
        // strip. Other values only change how many neighbouring pages the pager keeps alive.
        if(number==1){
        	viewPager.setVisibility(View.GONE);
        	pagerTabStrip.setVisibility(View.GONE);
        }
    }
    
    /**
     * This builds one title view per fragment from driver_tab_title_item. strs must have at least
     * as many entries as listFragments. An empty list skips the loop, so the size division never
     * runs.
     */
    public void setFragmentTabs(List<Fragment> listFragments,String [] strs){
        View view;
        int size=listFragments.size();
        for(int i=0;i<size;i++){
            view=mInflater.inflate(R.layout.driver_tab_title_item, null);
            int width;
            // For example, a 1080 px wide portrait screen with 6 tabs reaches portraitNumber 5, so
            // each tab is 216 px. With 3 tabs it falls to the else branch, and each tab is 360 px.
            if(size>=portraitNumber&&!isLandspace()){
                width=getScreenWidth()/portraitNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else if(size>=landspaceNumber&&isLandspace()){
                width=getScreenWidth()/landspaceNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else{
                width=getScreenWidth()/size;
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView tabName=(TextView)view.findViewById(R.id.tab_name);
            // An empty or null title leaves the layout's default text and size. A non-empty title
            // also sets the text size to 13.
            if(!TextUtils.isEmpty(strs[i])){
                tabName.setText(strs[i]);
                tabName.setTextSize(13);
            }
            // The params passed to addView replace whatever setLayoutParams set above, so the
            // computed width is what the tab actually gets.
            tabLayout.addView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // A new adapter is created for every call. Title views are only appended, so calling this
        // twice leaves the old titles in tabLayout.
        slidTabAdapter=new PagerSlidingTabAdapter(getSupportFragmentManager(),listFragments);
        
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
    }
    
    /**
     * The method does nothing for a null or empty list. Otherwise it switches from the
     * single-fragment container to the tab pager. imgIds and strIds must each have an entry for
     * every fragment.
     */
    public void setFragmentTabs(List<Fragment> listFragments,int[] imgIds,int[] strIds,String[] brandNames,int showPos){	    	
    	if(listFragments!=null && listFragments.size()>0){
    		fragmentContainer.setVisibility(View.GONE);
    		viewPager.setVisibility(View.VISIBLE);
        	pagerTabStrip.setVisibility(View.VISIBLE);
    		View view;
	        int size=listFragments.size();
	        for(int i=0;i<size;i++){
	        	int width;
	            view=mInflater.inflate(R.layout.nearby_tab_title_item, null);
	            if(size>=portraitNumber&&!isLandspace()){
	            	width=getScreenWidth()/portraitNumber;
	                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
	            }else if(size>=landspaceNumber&&isLandspace()){
	            	width=getScreenWidth()/landspaceNumber;
	                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
	            }else{
	            	width=getScreenWidth()/size;
	                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	            }
	            TextView tabName=(TextView)view.findViewById(R.id.tab_name);
	            ImageView tabImg = (ImageView)view.findViewById(R.id.tab_img);
	            // A brand name, where one exists for the index, wins over the string resource. A
	            // strIds value of 0 means no resource, and the layout's default text is kept.
	            if(brandNames!=null&&i<brandNames.length){
	                tabName.setText(brandNames[i]);
	            }else if(strIds[i]!=0){
	                tabName.setText(strIds[i]);
	            }	            
	            tabImg.setImageResource(imgIds[i]);
	            tabLayout.addView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
	        }
	        slidTabAdapter=new PagerSlidingTabAdapter(getSupportFragmentManager(),listFragments);
	        viewPager.setAdapter(slidTabAdapter);
	        pagerTabStrip.setViewPager(viewPager);	     
	        // showPos must be a valid page index. The pager scrolls to it smoothly after the
	        // adapter is set.
	        viewPager.setCurrentItem(showPos, true);	        
    	}
    }

    /**
     * tabPos must be the index of a tab child built from a layout containing unread_msg_number. A
     * count of 0 or below clears and hides the badge.
     */
    public void setUnreadCount(int tabPos, long count) {
        TextView unreadNumTv = (TextView)tabLayout.getChildAt(tabPos).findViewById(R.id.unread_msg_number);
        if(count>0){
            unreadNumTv.setText(""+count);
            unreadNumTv.setVisibility(View.VISIBLE);
        }else{
            unreadNumTv.setText("");
            unreadNumTv.setVisibility(View.GONE);
        }

    }

    public void setFragmentTabs(List<Fragment> listFragments,int[] imgIds,String[] strs,int showPos){
        if(listFragments!=null&&listFragments.size()>0){
            View view;
            int size=listFragments.size();
            for(int i=0;i<size;i++){
                view=mInflater.inflate(R.layout.nearby_tab_title_item, null);
                // Unlike the other overloads, these two checks are independent ifs with no else
                // branch. When neither applies, the view keeps no explicit params and addView
                // falls back to the LinearLayout's default params.
                if(size>=portraitNumber&&!isLandspace()){
                    view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                if(size>=landspaceNumber&&isLandspace()){
                    view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                TextView tabName=(TextView)view.findViewById(R.id.tab_name);
                ImageView tabImg = (ImageView)view.findViewById(R.id.tab_img);
                // strs and imgIds must have an entry for each fragment. A null title is passed
                // straight to setText.
                tabName.setText(strs[i]);
                tabImg.setImageResource(imgIds[i]);
                tabLayout.addView(view);
            }
            slidTabAdapter=new PagerSlidingTabAdapter(getSupportFragmentManager(),listFragments);
            viewPager.setAdapter(slidTabAdapter);
            pagerTabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(showPos, true);
        }
    }

    public int getCurrItem(){
        return  viewPager.getCurrentItem();
    }
    
    public void setCurrItem(int showPos){
    	// -1 acts as a 'no selection' value and leaves the current page unchanged.
    	if (showPos != -1) {
    		viewPager.setCurrentItem(showPos);
		}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.common.utils.R.id.btn_back:
                finish();
                break;
            case com.common.utils.R.id.ll_select_city: {
                Intent searchIntent = new Intent(this, SearchActivity.class);
                searchIntent.putExtra("isShowMapSelectedBtn", true);
                // The application-wide state is set before the search screen starts, and the extra
                // asks that screen to show its map-selection button.
                SynoriaApplication.currState = 6;
                startActivity(searchIntent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Each tab child must be a LinearLayout containing tab_img. imgId is indexed by tab position.
     * For example, moving from tab 0 to tab 2 redraws child 0 with imgId[0] and child 2 with
     * imgId[2], so the caller supplies an array whose entries match the wanted states.
     */
    public void changeTabIcon(int[] imgId, int lastImgPos, int newImgPos){
        LinearLayout ll;
        ImageView imgView;
        ll=(LinearLayout) tabLayout.getChildAt(lastImgPos);
        imgView=(ImageView)ll.findViewById(R.id.tab_img);
        imgView.setImageResource(imgId[lastImgPos]);
        ll=(LinearLayout) tabLayout.getChildAt(newImgPos);
        imgView=(ImageView)ll.findViewById(R.id.tab_img);
        imgView.setImageResource(imgId[newImgPos]);
    }

    
    public PagerSlidingTabStrip getTabStrip(){
    	return pagerTabStrip;
    }
    
    public LinearLayout getTabLayout(){
        return tabLayout;
    }
    
    // 获取屏幕宽
    public int getScreenWidth(){
        getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        getWindow().getAttributes();
        // Display.getWidth reports the current width of the default display in pixels. It follows
        // rotation, which is why changeWidth can call it again after a configuration change.
        return display.getWidth();
    }
    
    // 判断当前屏幕显示是否是横屏
    public boolean isLandspace(){
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        // Any orientation other than landscape, including undefined, counts as portrait in the tab
        // sizing.
        if(ori==mConfiguration.ORIENTATION_LANDSCAPE)
            return true;
        else 
            return false;
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tabs are resized at once, but the button clamp is delayed.
        changeWidth();
        // The 100 ms delay gives the custom layout time to report its new size, so the clamp reads
        // the maxLeftMargin and maxTopMargin values recomputed for the rotated screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // alertImgBtnParams is null until the floating button has been released at least
                // once, so nothing is clamped before a first drag.
                if (alertImgBtnParams != null) {
                    int leftMargin = alertImgBtnParams.leftMargin;
                    int topMargin = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin", "leftMargin=" + leftMargin + ",topMargin=" + topMargin);
                    // Each margin is capped at its maximum. For example, a leftMargin of 1500
                    // after rotating to a width where maxLeftMargin is 900 becomes 900, while 400
                    // stays 400.
                    if (maxTopMargin <= topMargin) {
                        alertImgBtnParams.topMargin = maxTopMargin;
                    } else {
                        alertImgBtnParams.topMargin = topMargin;
                    }
                    if (maxLeftMargin <= leftMargin) {
                        alertImgBtnParams.leftMargin = maxLeftMargin;
                    } else {
                        alertImgBtnParams.leftMargin = leftMargin;
                    }
                    Debuglog.i("buttonmargin", "maxLeft=" + maxLeftMargin + ",maxTop=" + maxTopMargin + ",leftMargin=" + alertImgBtnParams.leftMargin + ",topMargin=" + alertImgBtnParams.topMargin);
                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }
            }
        }, 100);
    }

    private void changeWidth(){
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is stretched to the display's new width before the tab children are
        // re-measured.
        lp.width= display.getWidth();
        getWindow().setAttributes(lp);
        // This repeats the width choice from setFragmentTabs for existing children. The else
        // branch here uses an explicit share of screen width divided by child count instead of
        // MATCH_PARENT.
        int size=tabLayout.getChildCount();
        for(int i=0;i<size;i++){
            if(size>=portraitNumber&&!isLandspace()){
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else if(size>=landspaceNumber&&isLandspace()){
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else{
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/size,LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            Rect rect= new Rect();
            View view=getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(rect);
            // The top of the visible display frame is the space taken above the window's content.
            // It replaces the default of 60 the first time the window gains focus.
            titleHeight=rect.top;
        }
    }

    public int getTitleHeight(){
        return titleHeight;
    }

    /**
     * The fields below hold the floating button's drag state. The touch listener, the size
     * listener and onConfigurationChanged share them, and all of them run on the UI thread.
     */
    private RelativeLayout.LayoutParams alertImgBtnParams;
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    /**
     * These stay 0 until the first onSizeChanged, and the drag clamp uses them as the right and
     * bottom bounds.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int maxTopMargin;
    private int maxLeftMargin;
    private boolean isClick;
    private int titleHeight=60;

    public void showFloatButton(final boolean isExpedia) {
        // alertWinImg is only assigned here, so onConfigurationChanged can touch the button only
        // after this method has run and a drag has set the params.
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        alertWinImg.setBackgroundResource(isExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);
        // onTouch always returns false, so the view's own touch handling still runs and the click
        // listener below fires after ACTION_UP. ACTION_UP has already set isClick by then,
        // which is how a drag is kept from opening the partner page.
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The offsets are measured from the previous move event, not from the
                        // press, so each move shifts the view by only the latest step.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        //左侧越界判断
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        //右侧越界
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        //顶部越界
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        //底部越界
                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        // layout moves the view for this frame only. A later layout pass would put
                        // it back at its params, which is why ACTION_UP saves the position as
                        // margins.
                        v.layout(left, top, right, bottom);

                        //记住当前的触摸点坐标
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 5 px of the press on both axes counts as a tap. For
                        // example, pressing at (100,200) and releasing at (103,198) is a tap,
                        // while releasing at (110,200) is a drag.
                        if (Math.abs((int) (event.getRawX() - downX)) <= 5 && Math.abs((int) (event.getRawY() - downY)) <= 5) {
                            isClick = true;
                        } else {
                            isClick = false;
                        }
                        // New params of 60 by 60 dip carry the dropped position as left and top
                        // margins, so the button stays where it was dropped through later layout
                        // passes and rotation clamps.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(
                                SearchBaseSlideFragmentActivity.this, 60), Tools.dip2px(
                                SearchBaseSlideFragmentActivity.this, 60));
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();
                        Debuglog.i("buttonmargin", "onTounch leftMargin=" + v.getLeft() + ",topMargin=" + v.getTop());
                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(alertImgBtnParams);
                        break;
                }
                return false;
            }
        });
        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClick) {
                    Intent intent = new Intent(SearchBaseSlideFragmentActivity.this, UserAgreementActivity.class);
                    // The flag passed to showFloatButton selects both the button's drawable and
                    // the type extra, 5 or 6, that the opened activity receives.
                    intent.putExtra("type", isExpedia ? 5 : 6);
                    startActivity(intent);
                }
            }
        });
    }
}
