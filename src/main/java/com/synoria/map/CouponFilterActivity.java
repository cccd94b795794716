/*
 * Lets the user change a filter's search center and administrative area, then hands the filter
 * back to the caller. The FilterConditionBean arrives as an intent extra, and its point, admin
 * list and selection are copied into fields. The search button writes those fields back and
 * returns the bean with RESULT_OK. Picking a center opens SearchActivity, but the new center comes
 * back through the MapCenterLogic listener, not through an activity result. CTopWnd work runs on
 * SynoriaApplication.zorroHandler, and its results reach the views through mHandler messages.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SelectAdminDialog;

import java.util.Arrays;

public class CouponFilterActivity extends BaseActivity implements View.OnClickListener {

    private TextView centerTv;
    private TextView adminTv;
    /**
     * The bean received from the caller and returned by the search button; the admin picker and
     * the center listener update it in place.
     */
    private FilterConditionBean filterBean;
    /**
     * Current search center; it stays null when the incoming bean carries no point and no center
     * has been picked yet.
     */
    private MPoint mPoint;
    private AdminInfo[] adminInfos;
    /**
     * Entry of adminInfos shown in adminTv; it is null when a new center produces an empty admin
     * list.
     */
    private AdminInfo selectAdminInfo;
    /**
     * Kept in a field so onConfigurationChanged can re-attach the dialog's window while it is
     * open.
     */
    private SelectAdminDialog adminDialog;
    private View adminLayout;
    /**
     * The SET_ADMIN handler sets this when a new center yields a different admin list, then reads
     * it and always clears it.
     */
    private boolean bChangeAdmin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_filter);
        // initView must run first, because getIntentData writes into centerTv, adminTv and
        // adminLayout, which initView looks up.
        initView();
        getIntentData();
    }

    /**
     * Sets the search center and current admin from the point on zorroHandler, then sends the
     * resulting center name to mHandler as SET_NEARBY_TITLE so that centerTv is updated from
     * mHandler rather than from the posted runnable.
     */
    private void getCenterName(final MPoint mPoint) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, CTopWnd.GetSearchCenterName()));
            }
        });
    }


    private void getIntentData() {
        // The caller must supply this extra, because the next line calls getmPoint on it
        // unconditionally.
        filterBean = (FilterConditionBean)getIntent().getSerializableExtra("filterBean");
        mPoint = filterBean.getmPoint();
        selectAdminInfo = filterBean.getSelectAdmin();
        adminInfos = filterBean.getAdminInfos();
        // A stored center name is used as is; only when it is absent and a point exists is the
        // name looked up. With neither, centerTv keeps its layout text.
        if (filterBean.getCenterName() != null) {
            centerTv.setText(filterBean.getCenterName());
        } else if (mPoint != null) {
            getCenterName(mPoint);
        }

        // With no admin levels the admin row is hidden; otherwise adminTv shows the preselected
        // entry only if it has a name.
        if (adminInfos == null || adminInfos.length == 0) {
            adminLayout.setVisibility(View.GONE);
        } else {
            if (selectAdminInfo != null && selectAdminInfo.m_sAdminName != null) {
                adminTv.setText(selectAdminInfo.m_sAdminName);
            }
        }

    }
    private TextView topTitle;

    private void initView() {
        adminTv = (TextView) findViewById(R.id.textview_admin);
        adminLayout = findViewById(R.id.layout_admin);
        adminLayout.setOnClickListener(this);
        centerTv = (TextView) findViewById(R.id.textview_center);
        topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        topTitle.setText(com.common.utils.R.string.sFilter);
        findViewById(R.id.layout_center).setOnClickListener(this);
        findViewById(com.common.utils.R.id.viewId).setOnClickListener(this);
        findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        // Paired with removeListener in onDestroy.
        MapCenterLogic.getInstance().addListener(mDataChangeListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both views close without setResult, so the caller receives RESULT_CANCELED and no
            // bean.
            case com.common.utils.R.id.btnBack:
            case com.common.utils.R.id.viewId :
                finish();
                break;
            case R.id.layout_center:
                // state 6: picking a map center
                SynoriaApplication.currState = 6;
                // Started without a request code; the chosen center returns through
                // mDataChangeListener.onChange.
                final Intent searchIntent = new Intent(this, SearchActivity.class);
                searchIntent.putExtra("isShowMapSelectedBtn", true);
                startActivity(searchIntent);
                break;
            case R.id.layout_admin:
                // The dialog is rebuilt on each tap from the current adminInfos, so a list
                // replaced by SET_ADMIN is what the user sees.
                adminDialog = new SelectAdminDialog(this,  adminInfos);
                adminDialog.setSelectAdmin(selectAdminInfo);
                adminDialog.showDialog(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // position indexes adminInfos directly, so the dialog must list the
                        // entries in array order.
                        selectAdminInfo = adminInfos[position];
                        filterBean.setSelectAdmin(selectAdminInfo);
                        adminTv.setText( selectAdminInfo.m_sAdminName);
                        adminDialog.dismiss();
                    }
                });
                break;
            case R.id.search_btn:
                Intent intent = new Intent();
                // The listener and SET_ADMIN may have replaced these fields since the bean
                // arrived, so they are copied back before returning.
                filterBean.setmPoint(mPoint);
                filterBean.setAdminInfos(adminInfos);
                filterBean.setSelectAdmin(selectAdminInfo);
                intent.putExtra("filterBean", filterBean);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private final int SET_NEARBY_TITLE = 1;
    private final int SET_ADMIN= 2;
    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that constructs the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    centerTv.setText((String) msg.obj);
                    break;
                case SET_ADMIN:
                    final AdminInfo[] newAdminInfo = (AdminInfo[]) msg.obj;
                    // Arrays.equals compares element by element with equals and treats two nulls
                    // as equal. For example, a new center inside the same areas returns an equal
                    // array, so nothing changes and the user's selection is kept.
                    bChangeAdmin = !Arrays.equals(newAdminInfo, adminInfos);
                    if (bChangeAdmin) {
                        adminInfos = newAdminInfo;
                        // An empty or null list hides the admin row and drops the selection.
                        if (adminInfos == null || adminInfos.length == 0) {
                            selectAdminInfo = null;
                            adminLayout.setVisibility(View.GONE);
                        } else {
                            adminLayout.setVisibility(View.VISIBLE);
                            // A new list defaults to its first entry; for example, with three
                            // levels adminInfos[0] becomes the selection, is stored in the bean
                            // and is shown.
                            selectAdminInfo = adminInfos[0];
                            filterBean.setSelectAdmin(selectAdminInfo);
                            if (selectAdminInfo != null && selectAdminInfo.m_sAdminName != null) {
                                adminTv.setText(selectAdminInfo.m_sAdminName);
                            }
                        }
                    }
                    bChangeAdmin = false;
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops MapCenterLogic from calling into this activity after it is destroyed, and resets
        // the state set when picking a center.
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
        SynoriaApplication.currState = 0;
    }

    private DataChangeListener mDataChangeListener = new DataChangeListener() {
        @Override
        public void onChange(Object object) {
            // Undoes the state 6 set in onClick now that a center has come back.
            SynoriaApplication.currState = 0;
            CenterMapBean bean = (CenterMapBean) object;
            // A null mPoint counts as a change. setCenterChange records whether
            // the reported center differs from the held one.
            if (mPoint != null && mPoint.equals(bean.mPoint)) {
                filterBean.setCenterChange(false);
            } else {
                filterBean.setCenterChange(true);
                mPoint = bean.mPoint;
                filterBean.setmPoint(mPoint);
                // SetPosition is called only when the center actually moved.
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
            }
            // Admin levels for the new position are read on zorroHandler and delivered as
            // SET_ADMIN, so the admin row updates after the center name.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    final AdminInfo[] newAdminInfo = CTopWnd.GetAdminLevels();
                    mHandler.sendMessage(mHandler.obtainMessage(SET_ADMIN, newAdminInfo));
                }
            });

            // The name is shown at once, before the admin list arrives.
            centerTv.setText(bean.centerMapName);
            filterBean.setCenterName(bean.centerMapName);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an open dialog is re-attached; a dismissed one is left alone.
        if (adminDialog != null && adminDialog.isShowing()) {
            adminDialog.setWindow(this);
        }
    }
}
