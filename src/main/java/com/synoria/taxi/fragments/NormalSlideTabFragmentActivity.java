/*
 * Activity that hosts a ViewPager of fragments under a row of tab views, with a top bar holding a
 * title, a back button and a send button. setFragmentTabs uses the views found in onCreate, so it
 * must run after it. It inflates one tab view per fragment into tabLayout, sets the pager adapter
 * and binds PagerSlidingTabStrip to the pager. The other public methods then read or change the
 * page, tab icons and title. On a configuration change, the tab views are resized so that many
 * tabs share the screen width evenly.
 */
package com.synoria.taxi.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.trip.R;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.List;

public class NormalSlideTabFragmentActivity extends BaseFragmentActivity implements View.OnClickListener
{
    //普通TABS界面
    private LayoutInflater mInflater;
    public ViewPager viewPager;

    private LinearLayout tabLayout;//layout中只存放tab
    private PagerSlidingTabStrip pagerTabStrip;
    private PagerSlidingTabAdapter slidTabAdapter;
    private TextView titleTv;
    public View filterBtn;
    public View filterLayout;
    public View sortBtn;
    
    private TextView send_btn;


    public int landspaceNumber=8;//横屏时tab数量达到这个值则按此数量均分屏宽
    public int portraitNumber=5;//竖屏时tab数量达到这个值则按此数量均分屏宽

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_normal_slide_tabfragment);

        mInflater = LayoutInflater.from(this);
        
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        pagerTabStrip = (PagerSlidingTabStrip)findViewById(R.id.slidingTabStrip);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        titleTv = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        send_btn = (TextView) findViewById(com.common.utils.R.id.send_btn);
        // Send and back both go to onClick, which does nothing here, so a subclass must override
        // onClick for them to act.
        send_btn.setOnClickListener(this);
        send_btn.setVisibility(View.VISIBLE);
        findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
    }

    public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener){
        pagerTabStrip.setOnPageChangeListener(listener);
    }
    public void setTitleText(int strRes){
        titleTv.setText(strRes);
    }
    public void setTitleText(String titleStr){
        titleTv.setText(titleStr);
    }
    public void setOffscreenPageLimit(int i){
        viewPager.setOffscreenPageLimit(i);
    }
    /**设置fragment的tabs
     * strIds:字符串（为0表不用写标签名）
     * showPos:显示的位置
     */
    public void setFragmentTabs( List<Fragment> listFragments,
                                 int[] imgIds, int[] strIds, int showPos)
    {
        // strIds needs at least one entry per fragment; a 0 entry leaves that tab's text as the
        // layout sets it.
        int size = listFragments.size();
        for(int i=0; i<size; i++){

            View view = mInflater.inflate(R.layout.activity_normal_tab, null);
            TextView tabName = (TextView) view.findViewById(R.id.tab_name);
            if(strIds[i] != 0)
                tabName.setText(strIds[i]);
            tabLayout.addView(view);

        }

        // The strip is bound to the pager only after every tab view is in tabLayout and the
        // adapter is set.
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);

        // showPos should be a valid page index; the change is animated.
        viewPager.setCurrentItem(showPos, true);
    }

    /**设置fragment的tabs
     * strs:标签名
     * showPos:显示的位置
     */
    public void setFragmentTabs( List<Fragment> listFragments,
                                 int[] imgIds, String[] strs, int showPos)
    {
        int size = listFragments.size();

        for(int i=0; i<size; i++){

            View view = mInflater.inflate(R.layout.activity_normal_tab, null);
            TextView tabName = (TextView) view.findViewById(R.id.tab_name);
            // strs needs at least as many entries as there are fragments, or the indexing throws.
            tabName.setText(strs[i]);
            tabLayout.addView(view);

        }

        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(showPos, true);
    }

    //返回当前设置到了哪里
    public int getCurrItem(){
        return viewPager.getCurrentItem();
    }
    //设置当前哪个tab
    public void setCurrItem(int pos){
        // -1 means no selection and leaves the page as it is.
        if(pos != -1)
            viewPager.setCurrentItem(pos);
    }

    @Override
    public void onClick(View v) {

    }

    //仅更换指定页的图标
    public void changeTabIcon(int[] newImgIds, int lastPos, int targetPos){
        // Each tab view must be a LinearLayout whose first child is an ImageView, and newImgIds is
        // indexed by tab position; only the two given tabs change.
        LinearLayout lastLL = (LinearLayout) tabLayout.getChildAt(lastPos);
        ImageView lastImgView = (ImageView)lastLL.getChildAt(0);
        lastImgView.setImageResource(newImgIds[lastPos]);


        LinearLayout targetLL = (LinearLayout)tabLayout.getChildAt(targetPos);
        ImageView targetImgView = (ImageView)targetLL.getChildAt(0);
        targetImgView.setImageResource(newImgIds[targetPos]);


    }
    public PagerSlidingTabStrip getTabStrip(){
        return pagerTabStrip;
    }
    public LinearLayout getTabLayout(){
        return tabLayout;
    }

    //这是设置选中tab居中
    protected void selectMode(int position) {
        LinearLayout titleView = (LinearLayout) tabLayout.getChildAt(position);
        int ScreenWidth = getResources().getDisplayMetrics().widthPixels;
        int left = titleView.getLeft();
        // Puts the tab's centre at the screen's centre: with a 1080-pixel screen, a tab at left
        // 900 that is 200 wide gives 900 - 540 + 100 = 460.
        int DistanceX = left - ScreenWidth / 2 + titleView.getWidth() / 2;
        pagerTabStrip.smoothScrollTo(DistanceX, 0);
    }

	public int getScreenWidth(){

    	WindowManager wm = this.getWindowManager();

		return wm.getDefaultDisplay().getWidth();
	}
	public boolean isLandspace(){
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Only ORIENTATION_LANDSCAPE counts as landscape; every other value is treated as
        // portrait.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    	WindowManager wm = getWindowManager();
    	WindowManager.LayoutParams params = getWindow().getAttributes();
    	// The window is widened to the full display width before the tabs are sized from that
    	// width.
    	params.width = wm.getDefaultDisplay().getWidth();
    	getWindow().setAttributes(params);
    	int size = tabLayout.getChildCount();
        for (int i = 0; i < size; i++) {

        	// In portrait with at least portraitNumber tabs, each gets width / 5: six tabs on 1080
        	// pixels are 216 wide each, 1296 in total, wider than the screen.
        	if(size>=portraitNumber&&!isLandspace()){

        		View view = tabLayout.getChildAt(i);
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, -1));
        	}else if(size>=landspaceNumber&&isLandspace()){
        		View view = tabLayout.getChildAt(i);
        		view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, -1));
        	}else {
        		View view = tabLayout.getChildAt(i);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
        // The superclass runs only after every tab view has its new layout params.
        super.onConfigurationChanged(newConfig);
    }

}
