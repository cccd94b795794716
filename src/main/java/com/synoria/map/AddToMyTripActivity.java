/*
 * Adds the map place passed in as an InfoBarItem to one of the user's saved trips. onCreate loads
 * trip records from OperDb and shows either the list or an empty view. Tapping a trip checks its
 * stored details for the same POI id and otherwise calls addPoint2Trip; the create buttons open
 * CreateMyTripActivity, and the CreateTripSuccessEvent that comes back feeds the new trip into
 * that same call. addPoint2Trip runs on SynoriaApplication.zorroHandler, fills saveTripDetailBean
 * from the engine's recommend data and sends TRIP_CHANGE to mHandler, which rewrites the trip's
 * details in the database and finishes. recordBean and tripDetailBeans are the state these steps
 * share.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.CreateTripSuccessEvent;
import com.synoria.db.OperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.MyTripListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.Tools;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.LinkedList;
import java.util.List;

public class AddToMyTripActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private MyTripListAdapter mAdapter;

    private ListView listView;
    private View noTripView;
    private View tripContentView;
    /**
     * Working list of the chosen trip's details. mHandler writes this exact list back to the
     * database, so before TRIP_CHANGE is handled it must hold the old entries plus the new one.
     */
    private List<TripDetailBean> tripDetailBeans = new LinkedList<>();
    /**
     * Trip records shown by the adapter; onItemClick uses the clicked position as an index into
     * this same list.
     */
    List<TripRecordBean> tripList;
    private InfoBarItem mInfobarItem;

    /**
     * A single bean reused for each addition: addPoint2Trip overwrites its fields and appends it
     * to tripDetailBeans.
     */
    private TripDetailBean saveTripDetailBean = new TripDetailBean();
    /**
     * Target trip, set by a list tap or a creation event. addPoint2Trip sets it to null when the
     * engine returns no data, and mHandler reads null as failure.
     */
    TripRecordBean recordBean;
    /**
     * Built from the intent's InfoBarItem. addPoint2Trip tests stored details against it with
     * contains, so that check follows TripDetailBean's equals.
     */
    private TripDetailBean tripDetail;
    private final int TRIP_CHANGE = 1;
    /**
     * Created in a field initializer with the no-argument constructor, so it is bound to the main
     * thread's looper and handleMessage runs there whichever thread sends the message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRIP_CHANGE:
                    JumpUtils.dealBackLogic(mContext);
                    if (recordBean != null) {
                        // Delete-then-save replaces every detail row of this trip with
                        // tripDetailBeans. That list was read from the database before the new
                        // bean was appended, so a trip holding 3 places is rewritten with 4.
                        // Reversing the two calls would wipe the rows just saved.
                        OperDb.getInstance().delAllTripDetail(recordBean.getId());
                        OperDb.getInstance().saveAllTripDetail(tripDetailBeans);
                        DialogShowLogic.dimissDialog();
                        if (recordBean != null) {
                            // The success text is formatted with the trip's place name.
                            String addSuccess = String.format(getString(R.string.sAddToMyTripOK), recordBean.gettPlaceName());
                            Tools.showToast(addSuccess);
                        }
                        finish();
                    } else {
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sFailed);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.trip.R.layout.activity_add_to_my_trip);
        // Registering here lets a CreateTripSuccessEvent from CreateMyTripActivity reach
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        mContext = this;
        initView();
        initData();
        // initData must run before this line, because the adapter takes tripList as it stands now.
        mAdapter = new MyTripListAdapter(mContext, tripList);
        listView.setAdapter(mAdapter);

        // A missing infoBarItem extra leaves mInfobarItem null, and onItemClick then reports
        // failure.
        getIntentData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            // Back is consumed after dealBackLogic without calling finish here, unlike the
            // on-screen back button.
            case KeyEvent.KEYCODE_BACK:
                JumpUtils.dealBackLogic(mContext);
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }


    @Subscribe
    public void onEventMainThread(CreateTripSuccessEvent event) {
        if (event != null) {
            if (recordBean == null) {
                recordBean = new TripRecordBean();
            }
            // The new trip is loaded by id and the detail list is reset to empty, so once mHandler
            // saves, this place is the trip's only entry.
            recordBean = OperDb.getInstance().getOneTripRecordBean(event.getTripId());
            tripDetailBeans = new LinkedList<>();
            addPoint2Trip();
            // The event decides whether this screen closes at once; otherwise mHandler finishes it
            // after a successful save.
            if (event.isFinish()) {
                finish();
            }
        }
    }


    public void initData() {
        // geTripRecordBeans may give null or an empty list; both show the empty-trip view and hide
        // the list.
        tripList = OperDb.getInstance().geTripRecordBeans();
        if (null == tripList || tripList.size() == 0) {
            noTripView.setVisibility(View.VISIBLE);
            tripContentView.setVisibility(View.GONE);
        } else {
            noTripView.setVisibility(View.GONE);
            tripContentView.setVisibility(View.VISIBLE);
        }
    }

    public void initView() {
        TextView titleTv = (TextView) findViewById(R.id.top_bar_title);
        titleTv.setText(mContext.getString(R.string.sAddToMyTrip));
        listView = (ListView) findViewById(com.synoria.trip.R.id.trip_list_view);
        listView.setOnItemClickListener(this);
        noTripView = findViewById(com.synoria.trip.R.id.no_trip_view);
        tripContentView = findViewById(com.synoria.trip.R.id.trip_content);
        findViewById(com.synoria.trip.R.id.create_trip_btn).setOnClickListener(this);
        findViewById(com.synoria.trip.R.id.create_trip_layout).setOnClickListener(this);
    }

    public void getIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            // Only the InfoBarItem extra is read, and its fields are copied into tripDetail for
            // the duplicate check in addPoint2Trip.
            mInfobarItem = (InfoBarItem) intent.getSerializableExtra("infoBarItem");
            tripDetail = new TripDetailBean();
            if (mInfobarItem != null) {
                tripDetail.setName(mInfobarItem.m_strResultText);
                tripDetail.setPointx(mInfobarItem.m_fx);
                tripDetail.setPointy(mInfobarItem.m_fy);
                tripDetail.setM_PoiId(mInfobarItem.m_nPoiId);
                tripDetail.setM_OrigPoitype(mInfobarItem.m_OrigPoitype);
                tripDetail.setM_poiRecommendedType(mInfobarItem.m_poiRecommendedType);
                tripDetail.setM_poiSponsorType(mInfobarItem.m_poiSponsorType);
                tripDetail.setSimpleName(mInfobarItem.m_strSimpleName);
                tripDetail.setM_nPackageId(mInfobarItem.m_nPackageId);
                tripDetail.setM_sZipFullPath(mInfobarItem.m_sZipFullPath);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btnBack:
                JumpUtils.dealBackLogic(mContext);
                finish();
                break;
            case com.synoria.trip.R.id.create_trip_layout:
            // Both the row and the button open the creation screen with addPoint set. The outcome
            // arrives through CreateTripSuccessEvent, not onActivityResult.
            case com.synoria.trip.R.id.create_trip_btn:
                Intent createIntent = new Intent(mContext, CreateMyTripActivity.class);
                createIntent.putExtra("addPoint", true);
                startActivity(createIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // pos indexes tripList directly, matching the adapter built from it.
        recordBean = tripList.get(pos);
        if (recordBean == null || mInfobarItem ==null) {
            Tools.showToast(R.string.sFailed);
            return;
        }
        // First duplicate test: the POI id is compared against each detail stored for the trip. A
        // match shows the already-added toast and skips the save.
        tripDetailBeans = OperDb.getInstance().getTripDetailBeans(recordBean.getId());
        boolean alreadyInTrip = false;
        if (tripDetailBeans != null && mInfobarItem != null) {
            for (int i = 0; i < tripDetailBeans.size(); i++) {
                if (tripDetailBeans.get(i).getM_PoiId() == mInfobarItem.m_nPoiId) {
                    alreadyInTrip = true;
                    break;
                }
            }
        } else {
            // With no stored details the list starts empty, so the trip is rewritten with only the
            // new place.
            tripDetailBeans = new LinkedList<>();
        }
        if (alreadyInTrip) {
            Tools.showToast(R.string.sAddedToTrip);
            DialogShowLogic.dimissDialog();
        } else {
            addPoint2Trip();
        }

    }

    public void addPoint2Trip() {
        // The engine lookup and the database read run in a Runnable on zorroHandler. The outcome
        // returns to mHandler through a TRIP_CHANGE message.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The engine call takes an array of ids; only the first result is used.
                int[] nPoiIdList = new int[1];
                nPoiIdList[0] = mInfobarItem.m_nPoiId;
                // Second duplicate test: the trip is re-read from the database and matched on
                // tripDetail's equality rather than on POI id. This local hides the field of the
                // same name.
                List<TripDetailBean> tripDetailBeans = OperDb.getInstance().getTripDetailBeans(recordBean.getId());
                if (null != tripDetailBeans && tripDetailBeans.contains(tripDetail)) {
                    //当前行程已经包含了该detail,不用添加,提示用户
                    Toast.makeText(AddToMyTripActivity.this, R.string.sAddedToTrip, Toast.LENGTH_SHORT).show();
                } else {
                    //保存公共信息
                    RecommendPOIBean[] recommendPOIBeans = CTopWnd.GetRecommendInfoByPoiIds(nPoiIdList);
                    if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
                        //封装RecommendPOIBean
                        if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
                            // Coordinates, type fields and title come from the engine's record,
                            // not from the InfoBarItem. The POI id and the parent trip id tie the
                            // bean to this place and this trip.
                            RecommendPOIBean recommendPOIBean = recommendPOIBeans[0];
                            saveTripDetailBean.setM_strSummary(recommendPOIBean.m_strSummary);
                            saveTripDetailBean.setM_PoiId(mInfobarItem.m_nPoiId);
                            saveTripDetailBean.setParentID(recordBean.getId());
                            saveTripDetailBean.setPointy(recommendPOIBean.m_fPtY);
                            saveTripDetailBean.setM_nPicId(recommendPOIBean.m_nPicId);
                            saveTripDetailBean.setM_OrigPoitype(recommendPOIBean.m_OrigPoitype);
                            saveTripDetailBean.setM_poiRecommendedType(recommendPOIBean.m_poiRecommendedType);
                            saveTripDetailBean.setM_poiSponsorType(recommendPOIBean.m_poiSponsorType);
                            saveTripDetailBean.setM_sZipFullPath(recommendPOIBean.m_sZipFullPath);
                            saveTripDetailBean.setPointx(recommendPOIBean.m_fPtX);
                            saveTripDetailBean.setPointy(recommendPOIBean.m_fPtY);
                            saveTripDetailBean.setSimpleName(recommendPOIBean.m_strTitle);
                            TripLogic.setStaticInfo(saveTripDetailBean);
                        }
                    } else {
                        // The engine knows no such place: nothing is added and the handler reports the failure.
                        recordBean = null;
                    }
                    // This appends to the activity's list, not the local copy read above, because
                    // that is the list the handler writes back.
                    if (recordBean != null) AddToMyTripActivity.this.tripDetailBeans.add(saveTripDetailBean);
                    // The message is sent in both outcomes; mHandler tells success from failure by
                    // whether recordBean is null.
                    final Message message = mHandler.obtainMessage();
                    message.what = TRIP_CHANGE;
                    mHandler.sendMessage(message);
                }
            }
        });
    }
}
