/*
 * Runs the travel-book home screen: a BookingTripMainView lists the rows in mList, and a left
 * drawer holds a MenuView. Loading is split across threads: runnables on
 * SynoriaApplication.zorroHandler query CTopWnd into recList and topPictureBean, then post a
 * message to mHandler. On the main thread, mHandler rebuilds the recommendation and footer rows
 * and refreshes the view. onResume applies a map position and display settings written to shared
 * files by other packages, and onPause and the exit dialog write the current position back.
 * Event-bus events, broadcasts and language changes trigger refreshes, and horizontal swipes
 * switch to other apps.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.MainPageCommonBean;
import com.common.beans.SearchResultClickEvent;
import com.common.callback.MainPageClickBack;
import com.common.file.FileUtil;
import com.common.jnibean.SearchCenterAndCity;
import com.common.utils.tools.SwitchAppUtils;
import com.common.views.BookingTripMainView;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UserUtils;
import com.synoria.views.MenuView;
import com.synoria.worldlist.cityinfo.UnZipSuccessBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TripMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows shown by bookingTripMainView, which receives this list in its constructor. Types used
     * here: 1 header, 2 category, 3 recommended POI, 5 footer. Only types 3 and 5 are ever
     * removed, so the first two rows stay at the top.
     */
    private List<MainPageCommonBean> mList;

    private BookingTripMainView bookingTripMainView;
    private String typeName;
    private Context mContext;
    /**
     * Point used as the search centre and for row distances. It starts at the car position and is
     * replaced with CTopWnd.GetPosition() in each flushData.
     */
    private MPoint mPoint;
    private TextView nearbyTitle, cityText;
    /**
     * Message codes handled by mHandler. GET_DATA and NO_DATA are sent after a travel-book query,
     * and FLUASH_DATA after a search-result jump.
     */
    private static final int GET_DATA = 1;
    private static final int FLUASH_DATA = 2;
    private static final int NO_DATA = 3;

    /**
     * Touch coordinates kept between ACTION_DOWN and ACTION_UP in dispatchTouchEvent.
     */
    private float x1, y1, x2, y2, deltaX, deltaY;

    private TripReceiver tripReceiver;

    /**
     * Written by the getTravelBookData runnable on the zorroHandler thread. They are read later in
     * mHandler and clickBack; only the first element of topPictureBean is ever used.
     */
    RecommendPOIBean[] recList;
    RecommendPOIBean[] topPictureBean;

    /**
     * Read from the launch intent. When true, initMenuView opens the drawer; the relaunch in
     * onResume sets it.
     */
    private boolean showMenu;
    private MenuView menuView;
    private DrawerLayout drawerLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Delivers UnZipSuccessBean and SearchResultClickEvent to the onEventMainThread methods.
        // onDestroy must unregister it.
        EventBus.getDefault().register(this);

        // Both registered actions rebuild the drawer menu so it shows the current user.
        tripReceiver = new TripReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_info_change");
        filter.addAction("user_id_change");
        registerReceiver(tripReceiver, filter);

        // The listener only sets needRecreate; the actual relaunch happens in the next onResume.
        LanguageChangeLogic.addLanguageListener(languageListener);

        // Must be set before initTitleView, whose setMapCenterName runnable reads mPoint.x and
        // mPoint.y.
        mPoint = CTopWnd.GetCarPosition();

        mContext = this;
        typeName = mContext.getString(com.common.utils.R.string.sTravelBook);
        // Reads showMenu before initMenuView uses it.
        getIntentData();
        // The layout has to be inflated before the init methods below call findViewById.
        setContentView(R.layout.trip_main_activity);

        initTitleView();
        // Creates mList, so it must run before initData adds rows to it.
        initContentView();
        initData();

        initMenuView();
    }

    private void getIntentData() {

        showMenu = getIntent().getBooleanExtra("showMenu", false);
    }


    public void initTitleView() {
        nearbyTitle = (TextView) findViewById(com.common.utils.R.id.nearby_title);

        View btnMenuView = findViewById(com.common.utils.R.id.btnMenuView);
        btnMenuView.setVisibility(View.VISIBLE);
        btnMenuView.setOnClickListener(this);

        setMapCenterName();

        TextView searchText = (TextView) findViewById(com.common.utils.R.id.search_textview);
        searchText.setVisibility(View.VISIBLE);
        searchText.setText(getString(com.common.utils.R.string.sTripAPPSearchTip));
        searchText.setOnClickListener(this);

        findViewById(com.common.utils.R.id.map_img).setOnClickListener(this);

        findViewById(com.common.utils.R.id.ll_select_city).setOnClickListener(this);
        cityText = (TextView) findViewById(com.common.utils.R.id.tv_city_value);

    }

    /**
     * Works in two hops. On the engine thread it sets the search centre from mPoint and reads back
     * the centre name and city. It then uses runOnUiThread to put the formatted title and the city
     * name into the TextViews, which may only be changed on the main thread.
     */
    public void setMapCenterName() {
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                final SearchCenterAndCity searchCenterAndCity = CTopWnd.GetSearchCenterAndCity();

                final String str = Tools.formateString(com.common.utils.R.string.sSearchAroundxxx,
                        new String[]{searchCenterAndCity.searchcentername});
                TripMainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        nearbyTitle.setText(str);
                        cityText.setText(searchCenterAndCity.cityname);
                    }
                });

            }
        });
    }

    public void initContentView() {
        LinearLayout viewContainer = (LinearLayout) findViewById(R.id.view_container);

        mList = new LinkedList<>();

        // Item clicks inside the view come back through clickBack with the clicked resource id and
        // list position.
        bookingTripMainView = new BookingTripMainView(mContext, mList, clickBack, 1);
        bookingTripMainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewContainer.addView(bookingTripMainView);

    }

    public void initMenuView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        menuView = (MenuView) findViewById(R.id.menuView);

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menuView.getLayoutParams();
        // Makes the drawer four fifths of the screen width, in integer arithmetic. For example, a
        // 1080 px screen gives 4320 / 5 = 864 px. The same width sizes the menu's top image.
        params.width = Tools.getScreenWidth(mContext) * 4 / 5;
        menuView.setLayoutParams(params);

        menuView.setMenuShowOrientation();
        menuView.initTopImageHeight(params.width);
        menuView.initMenuView();

        // Opens the drawer at once when the activity was started with showMenu set, as the
        // language relaunch in onResume does.
        if (showMenu) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Seeds the two fixed rows: a type 1 header, then a type 2 category row with subtype IS_TRIP
     * and the travel-book title. It then starts the first load, which appends rows after them.
     */
    public void initData() {
        MainPageCommonBean headerBean = new MainPageCommonBean();
        headerBean.setType(1);

        mList.add(headerBean);

        MainPageCommonBean categoryBean = new MainPageCommonBean();
        categoryBean.setType(2);
        categoryBean.setSubType(MainPageCommonBean.IS_TRIP);
        categoryBean.setTitleName(mContext.getString(com.common.utils.R.string.sTravelBook));
        mList.add(categoryBean);

        getTravelBookData();
    }

    /**
     * Runs on the engine thread. It fetches nearby info for the top picture and the travel-book
     * list for page type 3. It sends GET_DATA only when recList is non-null and non-empty,
     * otherwise NO_DATA, so mHandler can use recList without a null check.
     */
    public void getTravelBookData() {
SynoriaApplication.zorroHandler.post(new Runnable() {

    @Override
    public void run() {
        topPictureBean = CTopWnd.GetPOINearbyInfo(0,mPoint.x, mPoint.y, 1);
        recList = CTopWnd.GetTravelbookByPageType(3);

        if (recList != null && recList.length > 0) {
            mHandler.sendEmptyMessage(GET_DATA);
        } else {
            mHandler.sendEmptyMessage(NO_DATA);
        }

    }
});

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reset to 0 each time this screen resumes; the city-selection click sets it to 6 before
        // leaving.
        SynoriaApplication.currState = 0;

        // The shared "position" file holds: packageName,x,y,posStyle
        try {
            // Any failure here jumps to the catch block, which deletes the file. That covers a
            // missing file, fewer than four comma fields (for example "a,b" fails at fields[2]),
            // or coordinates that Float.valueOf cannot parse.
            StringBuilder sb = FileUtil.readString("position");
            String[] fields = sb.toString().split(",");
            String packageName = fields[0];
            String startPostionX = fields[1];
            String startPostionY = fields[2];
            String posStyle = fields[3];
            // Applies only an entry written by another package with posStyle "2". Entries from
            // this app, including ones already consumed, start with "com.synoria.trip" and are
            // skipped.
            if (!packageName.equals("com.synoria.trip") && posStyle.equals("2")) {
                CTopWnd.SetPosStyle(2);
                CTopWnd.SetPosition(Float.valueOf(startPostionX), Float.valueOf(startPostionY));
                MapLogic.refreshMap();
                // Prefixing this package marks the entry as consumed, so the next resume skips it,
                // e.g. "com.synoria.booking,12.5,40.1,2" becomes
                // "com.synoria.trip,com.synoria.booking,12.5,40.1,2". onPause later overwrites
                // it with the plain four-field form.
                String finalPosStr = "com.synoria.trip," + sb.toString();
                FileUtil.writeString(finalPosStr, "position");

            }

        } catch (Exception e) {
            File file = FileUtil.getFile("position");
            if (file.exists()) {
                file.delete();
            }
        }

        try {
            // Reads two comma-separated flags. "0" turns a display option off, and any other value
            // turns it on, in both CTopWnd.setPrefValue and SettingUtil. If the file is missing or
            // malformed, the exception is swallowed and both settings stay as they were.
            StringBuilder sb1 = FileUtil.readString("boobuzMomentOnMap");
            String[] boobuzMoment = sb1.toString().split(",");
            String boobuzStatus = boobuzMoment[0];
            String momentStatus = boobuzMoment[1];

            if (boobuzStatus.equals("0")) {
                CTopWnd.setPrefValue(7, 0, false);
                SettingUtil.getInstance().setIsShowBoobuz(false);
            } else {
                CTopWnd.setPrefValue(7, 1, false);
                SettingUtil.getInstance().setIsShowBoobuz(true);
            }

            if (momentStatus.equals("0")) {
                CTopWnd.setPrefValue(6, 0, false);
                SettingUtil.getInstance().setIsShowSnapshort(false);
            } else {
                CTopWnd.setPrefValue(6, 1, false);
                SettingUtil.getInstance().setIsShowSnapshort(true);
            }
        } catch (Exception e) {

        }

        // Set by languageListener. It relaunches this activity with the drawer open and a fade
        // transition, clears the flag so the next resume does not loop, and finishes this
        // instance.
        if (needRecreate) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }
            Intent intent = new Intent(mContext, TripMainActivity.class);
            intent.putExtra("showMenu", true);
            startActivity(intent);

            overridePendingTransition(com.common.utils.R.anim.activity_alpha_in,
                    com.common.utils.R.anim.activity_alpha_out);
            needRecreate = false;
            finish();
        }

        // Compares the saved language with the one in the language file. When they differ, it
        // saves and applies the file's value and notifies listeners. This activity's own listener,
        // if called, only sets needRecreate, which is acted on at a later onResume because the
        // check above has already run.
        int currentLan = SettingUtil.getInstance().getLanguage();
        int setLan = Tools.readLanguageFile();

        if (currentLan != setLan) {
            SettingUtil.getInstance().saveLanguage(setLan);
            Tools.setLanguage(mContext, false, false);
            LanguageChangeLogic.notifyLanguageChange();
        }

        // A newly signed-in user requires the user data to be reloaded and the drawer menu to be
        // rebuilt.
        boolean isNew = UserUtils.isNewUser();
        if (isNew) {
            UserUtils.readUser();
            menuView.initMenuView();
        }

        // Refreshes the centre name and the recommendations on every resume.
        flushData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the position in the four-field format, tagged with this package, for example
        // "com.synoria.trip,12.5,40.1,1". Because of the tag, this app's own onResume does not
        // apply it again. Write failures are ignored.
        MPoint currentPoint = CTopWnd.GetPosition();
        int posStyle = CTopWnd.GetPosStyle();
        String s = "com.synoria.trip," + currentPoint.x + "," + currentPoint.y + "," + posStyle;

        try {
            FileUtil.writeString(s, "position");
        } catch (Exception e) {

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches every touch before the child views do. It always returns the result of super, so
        // swipe detection never consumes events.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = ev.getX();
                y1 = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // While the drawer is open, a release is not treated as an app-switch swipe.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    break;
                }
                x2 = ev.getX();
                y2 = ev.getY();
                deltaX = x2 - x1;
                deltaY = y2 - y1;
                // A long horizontal swipe not starting at the left edge switches to a sibling app
                if (x1 < 200 || Math.abs(deltaY) > 200)
                    break;
                // The swipe must cover more than a third of the screen width. For example, on a
                // 1080 px screen the threshold is 360: a press at x1=300 released at x2=700 with
                // deltaY 50 passes both checks, giving deltaX 400, which opens the booking app.
                if (deltaX > 0 && deltaX > Tools.getScreenWidth(mContext) / 3) {
                    Debuglog.i("!!!@@@", "slide to right");
                    SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.booking");
                }
                if (deltaX < 0 && Math.abs(deltaX) > Tools.getScreenWidth(mContext) / 3) {
                    Debuglog.i("!!!@@@", "slide to left");

                    SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.buz");
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Refreshes the screen for the current engine position. It updates the title, removes old
     * recommendation (3) and footer (5) rows, resets the top photo to the default, and reloads.
     * The i-- after each removal rechecks the element that shifted into slot i, so [1,2,3,3,5]
     * becomes [1,2].
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        setMapCenterName();

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getType() == 3
                    || mList.get(i).getType() == 5) {
                mList.remove(i);
                i--;
            }
        }

        if(bookingTripMainView != null){

            bookingTripMainView.setTopDefaultPhoto(R.drawable.poiphoto_100);
        }

        getTravelBookData();
    }

    /**
     * Created during activity construction on the main thread. The handler therefore runs the
     * messages sent from zorroHandler runnables there, where mList and the view may be changed.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA:

                    // Clears old rows again right before appending. Since removal and re-adding
                    // happen in one handler call, each GET_DATA leaves exactly one set of
                    // recommendation rows and one footer, even if two loads overlap.
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getType() == 3|| mList.get(i).getType() == 5) {
                            mList.remove(i);
                            i--;
                        }
                    }

                    List<RecommendPOIBean> mLoadList = new ArrayList<>(Arrays.asList(recList));

                    if (mLoadList != null && mLoadList.size() > 0) {

                        for (int i = 0; i < mLoadList.size(); i++) {

                            MainPageCommonBean commonRecommendPOIBean = PoiLogic.getInstance().recommendPOI2CommonRecPOi(mLoadList.get(i));
                            commonRecommendPOIBean.setType(3);


                            // The distance shown is measured from the POI to mPoint, the current
                            // search centre.
                            String dis = SearchLogic.getInstance().getDis(commonRecommendPOIBean.m_fPtX, commonRecommendPOIBean.m_fPtY, mPoint.x, mPoint.y);
                            commonRecommendPOIBean.setDistanceStr(dis);

                            if(!TextUtils.isEmpty(commonRecommendPOIBean.m_sOnlineRelativePath)) {
                                // Replaces the last character of the relative path with "s/", so
                                // "poi/img/" becomes "poi/imgs/". Empty paths are skipped by the
                                // check above and get no image URL.
                                String pathStr = commonRecommendPOIBean.m_sOnlineRelativePath.substring(0, commonRecommendPOIBean.m_sOnlineRelativePath.length() - 1) + "s/";
                                String path = Tools.getOnlinePicUrl(pathStr, commonRecommendPOIBean.m_lPicId + "", false);
                                commonRecommendPOIBean.setImgUrl(path);
                            }

                            mList.add(commonRecommendPOIBean);
                        }

                        // A footer is added only when at least one recommendation was appended.
                        MainPageCommonBean  bottomBean = new MainPageCommonBean();
                        bottomBean.setType(5);
                        mList.add(bottomBean);

                        if (bookingTripMainView != null)
                            bookingTripMainView.notificationDataChange();

                    }

                    // Uses the first nearby result as the header photo, falling back to the
                    // default drawable when there is none.
                    if (topPictureBean != null && topPictureBean.length > 0) {
                        RecommendPOIBean recommendPOIBean = topPictureBean[0];
                        String url = Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath, recommendPOIBean.m_nPicId, false);
                        if (bookingTripMainView != null)
                            bookingTripMainView.setTopPhotoUrl(url, R.drawable.poiphoto_100);
                    }else{

                        if(bookingTripMainView != null){

                            bookingTripMainView.setTopDefaultPhoto(R.drawable.poiphoto_100);
                        }

                    }

                    break;
                case FLUASH_DATA:
                    flushData();
                    break;

                case NO_DATA:
                    // Removes only recommendation rows. A footer from an earlier load, if any,
                    // stays in the list.
                    if (mList != null && mList.size() > 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getType() == 3) {
                                mList.remove(i);
                                i--;
                            }
                        }
                    }

                    if (bookingTripMainView != null) {

                        bookingTripMainView.notificationDataChange();
                        bookingTripMainView.setTopDefaultPhoto(R.drawable.poiphoto_100);

                    }

                    break;
            }
        }

    };

    /**
     * Each navigation branch sets a statistics code and opens a screen. After the switch, any
     * non-zero code is recorded, so the POI-row and top-photo branches, which leave code_id at 0,
     * record nothing.
     */
    MainPageClickBack clickBack = new MainPageClickBack() {
        @Override
        public void clickBack(int resId, int pos) {
            int code_id = 0;
            switch (resId) {

                case R.id.my_trip_btn:
                    code_id = 100003003;
                    Intent intent = new Intent(mContext, PlaceBrandNearbyActivity.class);
                    intent.putExtra("showType", 3);
                    mContext.startActivity(intent);
                    break;
                case R.id.travel_book_btn:
                    code_id = 100003004;
                    mContext.startActivity(new Intent(mContext, TravelBookFragmentActivity.class));
                    break;
                case R.id.diy_tour_btn:
                    code_id = 100003005;
                    mContext.startActivity(new Intent(mContext, TripFragmentActivity.class));
                    break;
                case R.id.sightseeing_btn:
                    code_id = 1000030010;
                    Intent intent1 = new Intent(mContext, MapActivity.class);
                    intent1.putExtra("fromMenuView", 1);
                    mContext.startActivity(intent1);
                    break;
                case R.id.sleep_btn:
                    code_id = 100003006;
                    mContext.startActivity(new Intent(mContext, HotelFragmentActivity.class));
                    break;
                case R.id.restaurant_btn:
                    code_id = 100003007;
                    mContext.startActivity(new Intent(mContext, EatFragmentActivity.class));
                    break;
                case R.id.visit_btn:
                    code_id = 100003008;
                    mContext.startActivity(new Intent(mContext, AttractionFragmentActivity.class));
                    break;
                case R.id.shopping_btn:
                    code_id = 100003009;
                    mContext.startActivity(new Intent(mContext, CouponFragmentActivity.class));
                    break;
                case R.id.tv_bottom_more:
                    code_id = 100003004;
                    mContext.startActivity(new Intent(mContext, TravelBookFragmentActivity.class));
                    break;
                case R.id.book_trip_info:
                case R.id.book_trip_image:
                    try {
                        // pos indexes mList, while mainBeans holds only the type 3 rows, so header
                        // and category rows are counted and subtracted. For example, with mList
                        // [1,2,3,3,3,5] and pos 3, start is 2 and p is 1, which is the second
                        // recommendation. Exceptions such as an out-of-range p are caught and the
                        // click is ignored.
                        int start = 0;
                        List<MainPageCommonBean> mainBeans = new LinkedList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            int type = mList.get(i).getType();
                            if (type == 3) {
                                mainBeans.add(mList.get(i));
                            } else if (type == 1 || type == 2) {
                                start++;
                            }
                        }

                        int p = pos - start;
                        List<RecommendPOIBean> recommendPOIBeenInfo = PoiLogic.getInstance().commRecPoi2RecommendPOIList(mainBeans);
                        RecommendPOIBean recommendPOIBeanInfo = PoiLogic.getInstance().commRecPoi2RecommendPOI(mainBeans.get(p));
                        // Both branches pass the full recommendation list plus the clicked item
                        // and its index. Tapping the info area calls the full-info view, while
                        // tapping the image calls the intent logic.
                        if (resId == R.id.book_trip_info) {
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(recommendPOIBeenInfo,
                                    null, typeName, true), PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBeanInfo, null, typeName, true), 1, p);
                        } else {

                            SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(recommendPOIBeenInfo,
                                    null, typeName, true), PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBeanInfo, null, typeName, true), 1, p);
                        }

                    } catch (Exception e) {

                    }
                    break;

                case R.id.book_trip_top_photo:

                    // Opens the top POI as a one-item list; nothing happens when no nearby picture
                    // was loaded.
                    if (topPictureBean != null && topPictureBean.length > 0) {
                        InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(topPictureBean[0], null, "", false);
                        List<InfoBarItem> infoBarItems = new ArrayList<>();
                        infoBarItems.add(infoBarItem);

                        SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext,
                                infoBarItems, infoBarItem, 2, 0, 0, 0);
                    }

                    break;

            }
            if (code_id != 0)
                StaticRecordLogic.getInstance().addRecord(code_id);
        }
    };

    /**
     * Toggles the left drawer. It is used by the menu button and by the back key when the drawer
     * is open.
     */
    public void setDrawerMenuVisibility(){
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.closeDrawer(Gravity.LEFT);
        }else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first. Otherwise it shows the exit dialog and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {

                setDrawerMenuVisibility();

                return true;
            }

            creatDialogOfExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void creatDialogOfExit() {

        // On confirm, it records the exit and saves the position in the same format as onPause. It
        // then stops the status and location services, waits 500 ms, and closes.
        DialogShowLogic.showExitDialog(com.common.utils.R.string.sExitPrompt_trip, this, new ClickCallBack() {

            @Override
            public void onCallBack(int pos) {

                StaticRecordLogic.getInstance().addRecord(100000015);
                MPoint currentPoint = CTopWnd.GetPosition();
                int posStyle = CTopWnd.GetPosStyle();
                String s = "com.synoria.trip," + currentPoint.x + "," + currentPoint.y + "," + posStyle;

                try {
                    FileUtil.writeString(s, "position");
                } catch (Exception e) {

                }
                AppStatusService.actionStop();
                LocationService.actionStop();

                try {
                    Thread.sleep(500);
                } catch (Exception e) {

                }
                close();
            }
        });
    }

    /**
     * Refreshes only when the unzipped city is the package at the map centre; other downloads are
     * ignored.
     */
    public void downloadMapSuccess(int cityId) {

        int centerPackageId = CTopWnd.GetMapCenterPackageId();
        if (centerPackageId == cityId)
            flushData();

    }
    /**
     * Set by languageListener and read, then cleared, in onResume.
     */
    private boolean needRecreate = false;
    /**
     * Updates the menu text at once but leaves rebuilding the whole screen to the relaunch in
     * onResume.
     */
    private LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
        @Override
        public void onChange() {

            menuView.setLanguage();
            needRecreate = true;
        }
    };

    @Subscribe
    public void onEventMainThread(final UnZipSuccessBean bean) {

        if (bean != null) {
            downloadMapSuccess(bean.getCityId());
        }
    }

    @Subscribe
    public void onEventMainThread(final SearchResultClickEvent bean) {

        if(bean != null){

            // Moves the engine to the chosen result: the position, style 2, level 6, mode 0 and
            // angle 0 are set on the engine thread. FLUASH_DATA then routes flushData through
            // mHandler so the list and view are changed on the main thread.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPosition(bean.getX(), bean.getY());
                    CTopWnd.SetPosStyle(2);
                    CTopWnd.SetLevel((float) 6);
                    CTopWnd.SetMode(0);
                    CTopWnd.SetAngle((float) 0);
                    CTopWnd.GetPackageIdByPt(bean.getX(), bean.getY());

                    mHandler.sendEmptyMessage(FLUASH_DATA);
                }

            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the three registrations made in onCreate. The listener and receiver fields are
        // cleared once they are released.
        EventBus.getDefault().unregister(this);

        if (languageListener != null) {
            LanguageChangeLogic.removeLanguageListener(languageListener);
            languageListener = null;
        }

        if (tripReceiver != null) {
            unregisterReceiver(tripReceiver);
            tripReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {

            case com.common.utils.R.id.search_textview:
                // Opens search with a fixed list of category ids and searchMode 1.
                Intent publicintent = new Intent(mContext, RecomendSearchActivity.class);
                List<Integer> categoryList  = new LinkedList<>();
                categoryList.add(3);
                categoryList.add(5);
                categoryList.add(6);
                categoryList.add(4);
                categoryList.add(8);
                categoryList.add(1);
                publicintent.putExtra("categoryList", (Serializable) categoryList);
                publicintent.putExtra("searchMode", 1);
                startActivity(publicintent);
                break;

            case com.common.utils.R.id.btnMenuView:

                setDrawerMenuVisibility();

                break;

            case com.common.utils.R.id.map_img:
                startActivity(new Intent(mContext, MapActivity.class));

                break;

            case com.common.utils.R.id.ll_select_city:
                // Opens city search with the map-selection button shown, after setting currState
                // to 6; onResume sets currState back to 0.
                intent = new Intent(mContext, SearchActivity.class);
                intent.putExtra("isShowMapSelectedBtn",true);
                SynoriaApplication.currState = 6;
                startActivity(intent);

                break;

        }
    }

    /**
     * Registered in onCreate for "user_info_change" and "user_id_change". Either action rebuilds
     * the drawer menu.
     */
    public class TripReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {

                case "user_info_change":
                    menuView.initMenuView();
                    break;

                case "user_id_change":
                    menuView.initMenuView();
                    break;
            }
        }
    }


}
