/*
 * Runs an activity base that shows a ViewPager of fragments under a row of tab title views in
 * tabLayout, with a PagerSlidingTabStrip bound to the pager. onCreate looks up every view, and a
 * subclass then calls one of the setFragmentTabs overloads. Each overload inflates one title per
 * fragment, picks its width from the tab count and the orientation, then attaches the adapter.
 * setMapCenter reads the current position from CTopWnd on the thread behind zorroHandler and hands
 * the formatted title back through mHandler. A draggable float button is kept inside bounds that
 * CustomRelativeLayout reports, and those bounds are re-applied after a configuration change.
 */
package com.synoria.map.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.taxi.activitys.UserAgreementActivity;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.List;

public class BaseSlideTabFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    public PagerSlidingTabAdapter slidTabAdapter;
    public ViewPager viewPager;
    private PagerSlidingTabStrip pagerTabStrip;
    private ViewPager.OnPageChangeListener listener;
    public TextView titleTv;
    private TextView nearbyTitleTv;
    private ImageView nearLeftImg;
    private ImageView rightBtn;
    private LayoutInflater mInflater;
    public LinearLayout tabLayout;
    private LinearLayout fragmentContainer;

    /**
     * Thresholds on tab count. At or above the threshold for the current orientation, each title
     * is the screen width divided by this number, so only that many fit across. Below it, the
     * screen width is split evenly among the tabs.
     */
    public int landspaceNumber = 8;
    public int portraitNumber = 5;
    /**
     * The only what-code mHandler handles; its obj must be the title String.
     */
    private final int SET_NEARBY_TITLE = 1;

    /**
     * Refreshed from CTopWnd.GetPosition in every onPause; null until the first pause.
     */
    public MPoint mapCenterPoint;


    public View llNearbyTitle;
    public View halfTransparentView;

    public String centerName;
    public MPoint mPoint;
    /**
     * Created as a field while the activity is built, so it delivers messages on the main thread.
     * That lets setMapCenter's background work update nearbyTitleTv.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    setNearTitleText((String)msg.obj);
                    break;
            }
        }
    };

    public TextView searchTitle;
    public ImageView searchIcon;
    private View commonTopLayout, commonSearchLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nearby_fragment_view);
        halfTransparentView = findViewById(R.id.viewId);
        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);
        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.fragment_layout);
        // Records the drag bounds for the float button. maxLeftMargin and maxTopMargin leave room
        // for the button's 60dp size. If 60dp is 180px, a width of 1080 gives a maxLeftMargin of
        // 900.
        customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin = w - Tools.dip2px(BaseSlideTabFragmentActivity.this, MARGIN_VIEW);
                maxTopMargin = h - Tools.dip2px(BaseSlideTabFragmentActivity.this, MARGIN_VIEW);
            }
        });
        mInflater = LayoutInflater.from(this);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        pagerTabStrip =(PagerSlidingTabStrip)findViewById(R.id.slidingTabStrip);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        findViewById(R.id.btnBack).setOnClickListener(this);
        rightBtn = (ImageView)findViewById(R.id.map_btn);
        rightBtn.setOnClickListener(this);
        titleTv = (TextView)findViewById(R.id.title);
        nearLeftImg = (ImageView) findViewById(R.id.near_left_img);
        llNearbyTitle = findViewById(R.id.ll_nearby_title);
        nearbyTitleTv = (TextView)findViewById(R.id.nearby_title);
        filterLayout = findViewById(R.id.filterLayout);

        searchIcon = (ImageView)findViewById(R.id.search_icon);

        filterBtn = findViewById(R.id.layout_filter);

        sortBtn = findViewById(R.id.layout_sort);
        commonTopLayout = findViewById(R.id.common_top_title_layout);
        commonSearchLayout = findViewById(R.id.common_search_view);
        findViewById(R.id.search_img_bar).setVisibility(View.VISIBLE);
        searchTitle = (TextView) findViewById(R.id.searchtextview);
        searchTitle.setOnClickListener(this);
        findViewById(R.id.view_back_btn).setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        // Called last, after nearbyTitleTv has been found, because the title it produces is
        // written there.
        setMapCenter();
    }

    /**
     * CTopWnd is queried on zorroHandler's thread. The centre and admin area are set to the
     * current position before the centre name is read. The text then goes through mHandler rather
     * than straight to the view.
     */
    public void setMapCenter(){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                centerName = CTopWnd.GetSearchCenterName();
                String title = Tools.formateString(R.string.sSearchAroundxxx, new String[]{ centerName });
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, title));
            }
        });
    }

    /**
     * Swaps the common title bar for the search bar and shows the given text in it.
     */
    public void showSearchTitle(String title){
        commonTopLayout.setVisibility(View.GONE);
        commonSearchLayout.setVisibility(View.VISIBLE);
        searchTitle.setText(title);
    }

    public void hideSearchIcon(){
        if(searchIcon != null){
            searchIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    public void setTabLayoutGone()
    {
        // This local hides the tabLayout field; it hides the slidingTabStrip view, not the title
        // row.
        View tabLayout = findViewById(R.id.slidingTabStrip);
        if(tabLayout!=null)
            tabLayout.setVisibility(View.GONE);
    }
    @Override
    protected void onPause()
    {

        super.onPause();

        mapCenterPoint = CTopWnd.GetPosition();
    }

    /**
     * Kept in a field and given to the strip, not set on the pager directly.
     */
    public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        this.listener = listener;
        pagerTabStrip.setOnPageChangeListener(listener);
    }
    public void setTitleText(int resId)
    {
        titleTv.setText(resId);
    }

    public void setTitleText(String titleStr)
    {
        titleTv.setText(titleStr);
    }

    public void setNearTitleText(int resId)
    {
        nearbyTitleTv.setText(resId);
    }

    public void setNearTitleText(String title)
    {
        nearbyTitleTv.setText(title);
    }

    public void setNearTitleGone()
    {
        nearbyTitleTv.setVisibility(View.GONE);
        nearLeftImg.setVisibility(View.GONE);
    }

    public void setRightBtnShow()
    {
        rightBtn.setVisibility(View.VISIBLE);
    }
    public void setRightBtnGone()
    {
        rightBtn.setVisibility(View.GONE);
    }
    public void setRightBtnImg(int resId)
    {
        rightBtn.setImageResource(resId);
    }
    public void setOffscreenPageLimit(int count)
    {
        viewPager.setOffscreenPageLimit(count);
        // With a limit of 1, both the pager and the strip are hidden.
        if (count == 1) {
            viewPager.setVisibility(View.GONE);
            pagerTabStrip.setVisibility(View.GONE);
        }
    }

    /**
     * Adds text-only titles. strs needs at least as many entries as there are fragments. For
     * example, portrait with 6 fragments on a 1080px screen gives 1080/5 = 216px each, while 3
     * fragments give 1080/3 = 360px. An empty list adds no titles, so the division by size never
     * runs.
     */
    public void setFragmentTabs(List<Fragment> listFragments, String[] strs){
        int size = listFragments.size();
        for(int i=0; i<size; i++){
            View view = mInflater.inflate(R.layout.driver_tab_title_item, null);
            int layoutWidth;
            if(size >= portraitNumber && !isLandspace()){
                layoutWidth = getScreenWidth()/portraitNumber;
                 view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else if(size >= landspaceNumber && isLandspace()){
                layoutWidth = getScreenWidth()/landspaceNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else{
                layoutWidth = getScreenWidth()/size;
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView tabName = (TextView) view.findViewById(R.id.tab_name);
            // Empty names keep the layout's default text. setTextSize(13) is in sp.
            if(!TextUtils.isEmpty(strs[i])) {
                tabName.setText(strs[i]);
                tabName.setTextSize(13);
            }
            // The params passed to addView replace those set on the view above, so layoutWidth is
            // the width that takes effect.
            tabLayout.addView(view, new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The adapter is set before setViewPager, so the strip binds to a pager that already has
        // its pages.
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
    }

    /**
     * Adds titles that have icons. A null or empty list returns before any view changes. For
     * example, with 4 fragments and 2 brandNames, tabs 0 and 1 show the brand names and tabs 2 and
     * 3 use strIds. imgIds must cover every tab.
     */
    public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds,int[] strIds, String[] brandNames, int showPos)
    {
        if(listFragments == null || listFragments.size() <= 0) return;
        // Hides the plain fragment container so the pager and strip take its place.
        fragmentContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        pagerTabStrip.setVisibility(View.VISIBLE);
        int size = listFragments.size();
        for(int i=0; i<size; i++){
            View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
            int layoutWidth;
            if(size >= portraitNumber && !isLandspace()){
                layoutWidth = getScreenWidth()/portraitNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else if(size >= landspaceNumber && isLandspace()){
                layoutWidth = getScreenWidth()/landspaceNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else{
                layoutWidth = getScreenWidth()/size;
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView tabName = (TextView) view.findViewById(R.id.tab_name);
            ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
            if(brandNames != null && i<brandNames.length){
                tabName.setText(brandNames[i]);
            }else if(strIds[i] != 0) {
                tabName.setText(strIds[i]);
            }
            tabImg.setImageResource(imgIds[i]);
            tabLayout.addView(view, new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        // Opens on showPos with a smooth scroll.
        viewPager.setCurrentItem(showPos, true);
    }

    /**
     * tabPos must be an existing child whose layout holds unread_msg_number. A count above zero
     * shows the number; zero or less clears and hides it.
     */
    public void setUnreadCount(int tabPos, long count){
        TextView unreadNumTv = (TextView) tabLayout.getChildAt(tabPos).findViewById(R.id.unread_msg_number);
        if(count>0){
            unreadNumTv.setText(""+count);
            unreadNumTv.setVisibility(View.VISIBLE);
        }else{
            unreadNumTv.setText("");
            unreadNumTv.setVisibility(View.GONE);
        }
    }
    /**
     * Unlike the other overloads, this sets a width only once a threshold is reached. Below it,
     * addView falls back to LinearLayout's default horizontal wrap-content params. strs and imgIds
     * must cover every tab.
     */
    public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds, String[] strs, int showPos){
        if(listFragments == null || listFragments.size() <= 0) return;
        int size = listFragments.size();
        for(int i=0; i<size; i++){
            View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
            if(size >= portraitNumber && !isLandspace()){
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            if(size >= landspaceNumber && isLandspace()){
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView tabName = (TextView) view.findViewById(R.id.tab_name);
            ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
            tabName.setText(strs[i]);
            tabImg.setImageResource(imgIds[i]);
            tabLayout.addView(view);
        }
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(showPos, true);
    }

    public int getCurrItem(){
        return viewPager.getCurrentItem();
    }

    public void setCurrItem(int pos){
        // A position of -1 means there is no target, and the pager stays where it is.
        if(pos != -1){
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * Receives clicks from both back buttons, the map button and the search title registered in
     * onCreate. The base class does nothing with them.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Only the two given tabs are changed. newImgIds is indexed by tab position and must reach
     * both lastPos and targetPos. Each child must be a LinearLayout that holds tab_img.
     */
    public void changeTabIcon(int[] newImgIds, int lastPos, int targetPos){
        LinearLayout lastLL = (LinearLayout) tabLayout.getChildAt(lastPos);
        ImageView lastImgView = (ImageView) lastLL.findViewById(R.id.tab_img);
        lastImgView.setImageResource(newImgIds[lastPos]);

        LinearLayout targetLL = (LinearLayout) tabLayout.getChildAt(targetPos);
        ImageView targetImgView = (ImageView) targetLL.findViewById(R.id.tab_img);
        targetImgView.setImageResource(newImgIds[targetPos]);
    }

    public PagerSlidingTabStrip getTabStrip(){
        return pagerTabStrip;
    }

    public LinearLayout getTabLayout(){
        return tabLayout;
    }

    /**
     * Returns the display width in pixels, which follows the current rotation. Every tab width is
     * divided from this value.
     */
    public int getScreenWidth(){
        Window mWindow = this.getWindow();
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        return display.getWidth();
    }

    public boolean isLandspace(){
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE){
            return true;
        }
        return false;
    }

    /**
     * Android calls this only when the activity handles the configuration change itself instead of
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        changeWidth();
    
    	// The 100 ms delay gives the layout a chance to report its new size through onSizeChanged
    	// before the button is clamped. alertImgBtnParams stays null until the button has been
    	// dragged and released once, and until then nothing is moved. For example, a leftMargin of
    	// 1500 in landscape becomes 900 if the new maxLeftMargin is 900.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(alertImgBtnParams!=null){
					int leftMargin = alertImgBtnParams.leftMargin;
	            	int topMargin = alertImgBtnParams.topMargin;
	                Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);
	                if(maxTopMargin<=topMargin){
	                	alertImgBtnParams.topMargin = maxTopMargin;
	                }else{
	                	alertImgBtnParams.topMargin = topMargin;
	                }
	                if(maxLeftMargin<=leftMargin){
	                	alertImgBtnParams.leftMargin = maxLeftMargin;
	                }else{
	                	alertImgBtnParams.leftMargin = leftMargin;
	                }
	                Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+alertImgBtnParams.topMargin);
	                alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
	                alertWinImg.setLayoutParams(alertImgBtnParams);
				}
			}
		}, 100);
    }

    /**
     * Stretches the window to the display width, then re-applies the same width rule the
     * setFragmentTabs overloads use, based on the current child count. With no children, the loop
     * and its division are skipped.
     */
    private void changeWidth() {
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        //设置宽度为屏幕宽度
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);

        int size = tabLayout.getChildCount();
        for (int i = 0;i<size;i++) {
            if(size >= portraitNumber && !isLandspace()){
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else if(size >= landspaceNumber && isLandspace()){
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else{
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/size, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Once focus arrives, titleHeight becomes the top inset of the visible window frame. Before
     * that it stays at 60.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            titleHeight = frame.top;
        }
    }
    private int titleHeight = 60;
    public int getTitleHeight()
	{
    		return titleHeight;
    		
	}
    
    /**
     * In dp, this is both the float button's side and the margin kept free at the right and bottom
     * edges.
     */
    protected static final int MARGIN_VIEW = 60;
    public ImageButton alertWinImg;
    /**
     * The raw position from the previous touch event, so each move applies only the change since
     * the last event.
     */
    private int lastX;
    private int lastY;
    private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * Set on each release and read by the click listener that runs after it.
     */
    private boolean isClick;
    /**
     * Where the gesture started, used to tell a tap from a drag.
     */
    private int downX;
    private int downY;
    private int maxLeftMargin;
    private int maxTopMargin;
    /**
     * Drag bounds in pixels, written by onSizeChanged; they are zero until the first size
     * callback.
     */
    private int screenWidth;
    private int screenHeight;
    public View sortBtn;
    public View filterBtn;
    public View filterLayout;
    /**
     * bExpedia chooses both the button image and the "type" extra (5 or 6) sent when it is tapped.
     */
    public void showFloatButton(final boolean bExpedia)
    {
        alertWinImg = (ImageButton)findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        alertWinImg.setBackgroundResource(bExpedia?R.drawable.partner_expedia:R.drawable.partner_viator);
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch(action){
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;
                    // Moves the view by the change since the last event and clamps it inside
                    // screenWidth and screenHeight. For example, a 180px button whose right edge
                    // would land at 1130 on a 1080px screen gets right = 1080 and left = 900.
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int)event.getRawX() - lastX;
                        int dy = (int)event.getRawY() - lastY;
                        int left = v.getLeft()+dx;
                        int top = v.getTop()+dy;
                        int right = v.getRight()+dx;
                        int bottom = v.getBottom()+dy;
                        if(left<0){
                            left = 0;
                            right = left+v.getWidth();
                        }
                        if(right>screenWidth){
                            right = screenWidth;
                            left = right-v.getWidth();
                        }
                        if(top<0){
                            top = 0;
                            bottom = top+v.getHeight();
                        }
                        if(bottom>screenHeight){
                            bottom = screenHeight;
                            top = bottom-v.getHeight();
                        }
                        // layout() moves the view only until the next layout pass, which is why
                        // ACTION_UP writes the position into the layout params.
                        v.layout(left, top, right, bottom);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A gesture that moved 5px or less on each axis counts as a tap.
                        if (Math.abs((int) (event.getRawX()-downX))<=5 && Math.abs((int) (event.getRawY()-downY))<=5) {
                            isClick = true;
                        }else{
                            isClick = false;
                        }
                        // Saves the final spot as margins on a 60dp square, so the button stays
                        // put after relayout. onConfigurationChanged later clamps these same
                        // params.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(BaseSlideTabFragmentActivity.this, MARGIN_VIEW), Tools.dip2px(BaseSlideTabFragmentActivity.this,MARGIN_VIEW));
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();
                        Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(alertImgBtnParams);
                        break;
                }
                // Returning false lets the view's own touch handling run, so the click listener
                // below still fires after ACTION_UP. By then isClick has already been set for
                // this gesture.
                return false;
            }
        });
        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drags that end more than 5px from where they began do not open the agreement
                // screen.
                if (isClick) {
                    Intent intent = new Intent(BaseSlideTabFragmentActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type", bExpedia?5:6);
                    startActivity(intent);
                }
            }
        });
    }
}
