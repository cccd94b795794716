/*
 * Shows a driver's customer list and order list as two swipeable tabs, built on
 * DriverOrderListActivity's pager, tab strip and title bar. onCreate lets the parent inflate and
 * bind the shared layout first, then sets the title and creates both fragments. Selecting a page
 * refreshes that page's fragment. On a configuration change the window is set to the screen width
 * and the tab row is split evenly across it.
 */
package com.synoria.taxi.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.common.utils.R;
import com.synoria.taxi.fragments.DriverCustomerListFragment;
import com.synoria.taxi.fragments.OrderListFragment;
import com.synoria.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机的客户列表和订单列表界面
 *
 */
public class DriverMainListActivity extends DriverOrderListActivity {
    private List<Fragment> mFragmentList;
    private DriverCustomerListFragment driverCustomerListFragment;
    private OrderListFragment orderListFragment;
    private LinearLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first: it sets the content view and finds the pager, tab row
        // and title that setTitleText, fillTab and getTabLayout rely on.
        super.onCreate(savedInstanceState);
        super.setTitleText(R.string.sCustomerAndOrder);
        fillTab();
        tabLayout = getTabLayout();
    }

    private void fillTab() {
        driverCustomerListFragment = new DriverCustomerListFragment();
        orderListFragment = new OrderListFragment();
        mFragmentList = new ArrayList<>();
        mFragmentList.add(driverCustomerListFragment);
        mFragmentList.add(orderListFragment);
        // DateUtils.isDayNight picks the day or night selector drawables; the labels and the start
        // page 0 are the same either way.
        boolean isDayTime =  DateUtils.isDayNight();
        if (isDayTime){
            super.setFragmentTabs(mFragmentList, new int[]{com.synoria.trip.R.drawable.selector_hotel, com.synoria.trip.R.drawable.selector_hotel_fly}, new int[]{R.string.sCustomer, R.string.sOrder}, 0);
        }else{
            super.setFragmentTabs(mFragmentList, new int[]{com.synoria.trip.R.drawable.selector_hotel_night, com.synoria.trip.R.drawable.selector_hotel_fly_night}, new int[]{R.string.sCustomer, R.string.sOrder}, 0);
        }
        View backButton = findViewById(R.id.btnBack);
        // This replaces the listener the parent set on the same btnBack view, so back finishes
        // this activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DriverMainListActivity.this.finish();
            }
        });

        super.setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the customer fragment, added first to mFragmentList; every other
                // position refreshes the order fragment.
                if (position == 0){
                    driverCustomerListFragment.flushData();
                }else {
                    orderListFragment.updateData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.getWindow();
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        int width = display.getWidth();
        p.width = display.getWidth(); // 宽度设置为屏幕宽度
        getWindow().setAttributes(p);
        // Each tab gets an equal share of the screen width at full height; for example 1080 pixels
        // over 2 tabs gives 540 each. tabLayout is assigned in onCreate, so this relies on
        // onCreate having run.
        for (int i = 0;i<tabLayout.getChildCount();i++){
            tabLayout.getChildAt(i).setLayoutParams(
                    new LinearLayout.LayoutParams(width/tabLayout.getChildCount(), LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
