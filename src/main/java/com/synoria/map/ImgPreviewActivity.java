/*
 * Shows photos full-screen in a swipeable pager, in one of two modes chosen by the "bNavi" extra.
 * In navi mode it asks the server for online photos of poiId, refills the shared linePicture list
 * in the callback, and refreshes the pager through mHandler. In that mode an 8-second Timer closes
 * the screen; touching the pager or an image pauses the countdown, and releasing restarts it.
 * Otherwise the pictures, paths and start position come from intent extras. "isMyTrip" decides
 * whether TripViewPagerAdapter or PoiViewPagerAdapter is installed. The page indicator appears
 * only when there are 2 to 10 pages.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.synoria.bean.TripPhotoBean;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.TripViewPagerAdapter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.taxi.bean.GetPOIPhotosBean;
import com.synoria.trip.R;
import com.synoria.utils.SocketServiceImp;
import com.synoria.views.HackyViewPager;
import com.synoria.views.PageSelectView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgPreviewActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {
    private HackyViewPager mPager;
    /**
     * Start page, read from "clickPos" in non-navi mode; in navi mode it stays 0.
     */
    private int pagerPosition;
    /**
     * True only once the adapter count has been between 2 and 10; onPageSelected moves the
     * indicator only when it is set.
     */
    private boolean bDisplayPage;
    private PageSelectView pageSelectView;
    private String[] paths;
    private String[] onlinePaths;
    private long [] localPictures;
    private int packageId;
    private List<TripPhotoBean> tripPhotoBeans;
    private boolean isMyTrip = false;
    private String OnlineRelativePath;
    private String zipFullPath = "";
    /**
     * One-shot countdown that runs FinishTask. A new Timer is created each time, because a
     * java.util.Timer that has been cancelled cannot schedule again.
     */
    private Timer timer;
    private long poiId;
    private boolean bNavi;
    private boolean autoPlay = false;
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Shared with PoiViewPagerAdapter, which gets this list object. In non-navi mode it is
     * replaced by the "linePictures" extra, which may be null.
     */
    private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
    PoiViewPagerAdapter adapter;
    private TripViewPagerAdapter tripAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_img_preview);
        getIntentData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume in navi mode cancels any earlier countdown and starts a fresh 8000 ms one,
        // so at most one FinishTask is pending.
        if (bNavi) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new Timer();
            timer.schedule(new FinishTask(), 8000);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        OnlineRelativePath = intent.getStringExtra("OnlineRelativePath");

        isMyTrip = intent.getBooleanExtra("isMyTrip", false);
        tripPhotoBeans = (List<TripPhotoBean>)intent.getSerializableExtra("tripBeans");
        bNavi = intent.getBooleanExtra("bNavi", false);
        if (bNavi) {
            poiId = intent.getLongExtra("poiId", 0);

            // The request is made only with a network connection; without one the pager keeps just
            // the placeholder page added in initView.
            if (Utils.isNetworkOK(this)){
                // The reply arrives in a callback. The pager refresh is posted to mHandler, which
                // was created with the activity, rather than being done inside the callback.
                SocketServiceImp.getOnlinePOIPhotoByPage(poiId, 2, 1, 30, new SocketServiceImp.SendServiceCallBack() {
                    @Override
                    public void callback(String str) {
                        try {
                            if (str != null) {
                                Gson gs = new Gson();
                                GetPOIPhotosBean bean = gs.fromJson(str, GetPOIPhotosBean.class);
                                if (bean != null && bean.getPhotos() != null) {
                                    // Removes null entries first, so a reply that holds only nulls
                                    // counts as empty and leaves the current list as it is.
                                    bean.getPhotos().removeAll(Collections.singleton(null));
                                    if (bean.getPhotos().size() > 0) {
                                        if (linePicture != null) {
                                            // The list is refilled in place with clear/addAll, so
                                            // the adapter, which was given this same list object,
                                            // sees the new photos. PICTURE_CODE refreshes the
                                            // pager through mHandler.
                                            linePicture.clear();
                                            linePicture.addAll(bean.getPhotos());
                                            mHandler.sendEmptyMessage(PICTURE_CODE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } else {
            zipFullPath = intent.getStringExtra("zipFullPath");
            pagerPosition = intent.getIntExtra("clickPos", 0);
            localPictures = intent.getLongArrayExtra("localPictures");
            packageId = intent.getIntExtra("packageId", 0);
            linePicture = (List<PhotoInfo>) intent.getSerializableExtra("linePictures");
            paths = intent.getStringArrayExtra("paths");
            onlinePaths = intent.getStringArrayExtra("onlinePaths");
        }

        // Read in both modes, after the mode-specific extras.
        autoPlay = intent.getBooleanExtra("autoPlay", false);
    }

    private void initView() {
        pageSelectView = (PageSelectView) findViewById(R.id.pageSelectView);
            mPager = (HackyViewPager) findViewById(R.id.pager);
            // Only navi mode listens for pager touches, and only to pause and restart the closing
            // countdown.
            if (bNavi) {
                mPager.setOnTouchListener(this);
            }
            adapter = new PoiViewPagerAdapter(this,localPictures,packageId,linePicture);
            adapter.setOnlineRelativePaths(onlinePaths);
            adapter.setOnlineRelativePath(OnlineRelativePath);
            if (autoPlay) {
                adapter.setAutoPlayPosition(pagerPosition);
            }
            adapter.setZipFullPath(zipFullPath);
            adapter.setLocalPhotoPaths(paths);
            adapter.setCurrentPosition(pagerPosition);
            // Both adapters are built, but only the one chosen by isMyTrip is installed on the
            // pager.
            tripAdapter = new TripViewPagerAdapter(this,tripPhotoBeans);
            if (bNavi) {
                // Adds one empty PhotoInfo so the pager has a page before the download finishes.
                // The callback's clear() removes it when real photos arrive.
                linePicture.add(new PhotoInfo());
                adapter.setOnImageTouchListener(new PhotoViewAttacher.ImageTouchListener() {

                    @Override
                    public void onTouch(int event) {
                        // Image touches from the adapter are handled like the pager's onTouch: 0
                        // cancels the pending countdown, and 1 starts a new 8000 ms one.
                        if (event == 0) {
                            timer.cancel();
                            timer.purge();
                        } else if (event == 1) {
                            timer = new Timer();
                            timer.schedule(new FinishTask(), 8000);
                        }
                    }
                });
            }
            adapter.setCanZoom(true);
            tripAdapter.setCanZoom(true);
            if (isMyTrip) {
                mPager.setAdapter(tripAdapter);
            } else {
                mPager.setAdapter(adapter);
            }
            // For example, 5 pages shows an indicator with 5 dots, while 1 page or 11 pages leaves
            // it hidden.
            if (mPager.getAdapter().getCount() > 1 && mPager.getAdapter().getCount() <= 10) {
                bDisplayPage = true;
                pageSelectView.setPageCount(mPager.getAdapter().getCount());
            }
            mPager.setOnPageChangeListener(pageChangeListener);
            // The listener is attached before the jump to the start page, so the adapter's current
            // position follows any change to the page.
            mPager.setCurrentItem(pagerPosition);
            pageSelectView.setSelectIndex(pagerPosition);

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (bDisplayPage) {
                pageSelectView.setSelectIndex(position);
            }
            // adapter is always built in initView, so it tracks the position even while
            // tripAdapter is the one on screen.
            if (adapter != null) {
                adapter.setCurrentPosition(position);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.common.utils.R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = this.getWindowManager();
        // After rotation, the window width is reset to the new display width and each page view is
        // set to fill its parent again. Only the child views the pager has currently created are
        // touched.
        int width = wm.getDefaultDisplay().getWidth();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        getWindow().setAttributes(params);

        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < mPager.getChildCount(); i++) {
            View view = mPager.getChildAt(i).findViewById(R.id.fragment_show_image);
            view.setLayoutParams(itemParams);
        }

        if(adapter!=null){
            adapter.switchScreen();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press pauses the countdown and a release starts a new 8-second one. Returning false
        // leaves the event to the pager, so swiping still works.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            timer.cancel();
            timer.purge();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            timer = new Timer();
            timer.schedule(new FinishTask(), 8000);
        }
        return false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending FinishTask so it does not call finish after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if(adapter!=null){
            adapter.recycleView();
        }


    }

    // Closes the preview once the navigation timer runs out
    public class FinishTask extends TimerTask {
        @Override
        public void run() {
            finish();
        }
    }

    private final int PICTURE_CODE = 2;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case PICTURE_CODE: {
                    // Runs on the main thread after a download. It refreshes the pager, then
                    // applies the same 2 to 10 page rule as initView to show the indicator.
                    if (linePicture != null && linePicture.size() >= 1) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            if (adapter.getCount() > 1 && adapter.getCount() <= 10) {
                                bDisplayPage = true;
                                pageSelectView.setPageCount(adapter.getCount());
                            }

                        }
                    }
                    break;
                }
            }

        }
    };
}
