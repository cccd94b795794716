/*
 * Hosts a ViewPager of fragments under a row of tab views and a PagerSlidingTabStrip, plus a title
 * bar with a back button, a right image button and a nearby title; subclasses configure it through
 * the public setters after calling super.onCreate. onCreate binds all views, then posts work to
 * SynoriaApplication.zorroHandler that reads the current position from CTopWnd, makes it the
 * search center and current admin area, and formats a title from the search center's name. That
 * text returns through mHandler as SET_NEARBY_TITLE and is written into the nearby title. The
 * setFragmentTabs overloads add one tab view per fragment and attach the pager and strip.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.List;

public class DriverOrderListActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerTabStrip;
    private PagerSlidingTabAdapter slidTabAdapter;
    private LayoutInflater mInflater;
    private LinearLayout tabLayout;
    private View llNearbyTitle;
    private TextView nearbyTitleTv;
    private TextView titleTv;
    private ImageView rightBtn;
    private ImageView nearLeftImg;
    /**
     * Message code that mHandler maps to setting the nearby title text.
     */
    private final int SET_NEARBY_TITLE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, and subclasses use the
        // fields bound here once super.onCreate returns.
        super.setContentView(R.layout.activity_new_nearby_fragment_view);
        mInflater = LayoutInflater.from(this);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
        rightBtn = (ImageView) findViewById(com.common.utils.R.id.map_btn);
        rightBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(hei.permission.R.id.title);
        nearLeftImg = (ImageView) findViewById(com.common.utils.R.id.near_left_img);
        llNearbyTitle = findViewById(com.common.utils.R.id.ll_nearby_title);
        nearbyTitleTv = (TextView) findViewById(com.common.utils.R.id.nearby_title);
        // The CTopWnd calls run on zorroHandler's looper; the formatted text is passed to mHandler
        // instead of being set here, so the TextView is updated on mHandler's looper.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint point = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(point.x, point.y);
                CTopWnd.SetCurAdmin(point.x, point.y);
                String nearbyStr = Tools.formateString(com.common.utils.R.string.sSearchAroundxxx, new String[]{CTopWnd.GetSearchCenterName()});
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, nearbyStr));
            }
        });

    }

    /**
     * The listener goes to the tab strip rather than to viewPager; DriverMainListActivity uses it
     * to refresh the page that becomes selected.
     */
    public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pagerTabStrip.setOnPageChangeListener(listener);
    }

    public void setTitleText(int strId) {
        titleTv.setText(strId);
    }

    public void setTitleText(String title) {
        titleTv.setText(title);
    }

    public void setNearTitleText(int strId) {
        nearbyTitleTv.setText(strId);
    }

    public void setNearTitleText(String title) {
        nearbyTitleTv.setText(title);
    }

    public void setNearTitleGone() {
        nearbyTitleTv.setVisibility(View.GONE);
        nearLeftImg.setVisibility(View.GONE);
    }

    public void setRightBtnShow() {
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void setRightBtnGone() {
        rightBtn.setVisibility(View.GONE);
    }

    public void setRightBtnImg(int id) {
        rightBtn.setImageResource(id);
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }


    /**
     * Inflates one driver_tab_title_item per fragment labelled strs[i], so strs needs at least
     * fragment.size() entries. Tab views are appended to tabLayout without clearing it, then the
     * pager gets a new adapter and moves to page nID with smooth scrolling.
     */
    public void setFragmentTabs(List<Fragment> fragment, int[] iconImgs, int strs[], int nID) {

        int length = fragment.size();
        for (int i = 0; i < length; i++) {
            View tabView = mInflater.inflate(R.layout.driver_tab_title_item, null);
            TextView text = (TextView) tabView.findViewById(R.id.tab_name);
            text.setText(strs[i]);
            tabLayout.addView(tabView);
        }
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragment);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(nID, true);
    }

    /**
     * Like the other overload, but uses nearby_tab_title_item, makes the label wrap its text, and
     * sets iconImgs[i] as the tab icon, so both arrays must cover every fragment.
     */
    public void setFragmentTabs(List<Fragment> fragment, int[] iconImgs, String[] strs, int showPos) {
        int length = fragment.size();
        for (int i = 0; i < length; i++) {
            View tabView = mInflater.inflate(R.layout.nearby_tab_title_item, null);
            TextView text = (TextView) tabView.findViewById(R.id.tab_name);
            ImageView img = (ImageView) tabView.findViewById(R.id.tab_img);
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) text.getLayoutParams();
            textParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            text.setLayoutParams(textParams);
            text.setText(strs[i]);
            img.setImageResource(iconImgs[i]);
            tabLayout.addView(tabView);
        }
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragment);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(showPos, true);
    }

    public int getCurrItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Created as a field with the no-argument Handler constructor, so it is bound to the looper of
     * the thread that constructs the activity; message codes other than SET_NEARBY_TITLE are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    String title = (String) msg.obj;
                    setNearTitleText(title);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Sets newImgs[lastPos] on the previously selected tab and newImgs[curPos] on the current one;
     * each of these tabs must be a LinearLayout whose first child is an ImageView, or the casts
     * fail.
     */
    public void changeTabIcon(int newImgs[], int lastPos, int curPos){
        LinearLayout lastLL = (LinearLayout) tabLayout.getChildAt(lastPos);
        ImageView lastImg = (ImageView) lastLL.getChildAt(0);
        lastImg.setImageResource(newImgs[lastPos]);

        LinearLayout curLL = (LinearLayout) tabLayout.getChildAt(curPos);
        ImageView curImg = (ImageView) curLL.getChildAt(0);
        curImg.setImageResource(newImgs[curPos]);
    }

    /**
     * Returns the row that setFragmentTabs fills, so subclasses can resize its children.
     */
    public LinearLayout getTabLayout(){
        return tabLayout;
    }
}
