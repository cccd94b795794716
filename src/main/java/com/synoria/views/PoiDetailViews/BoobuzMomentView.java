/*
 * Shows one user's moments as a vertical list inside a LinearLayout, loaded as a single page from
 * the network. getData first replaces the list with a loading row, then asks the server for up to
 * count moments. Each outcome is posted to mHandler, which rebuilds the adapter's data list and
 * refreshes the wrapping LRecyclerViewAdapter. The adapters are created in initView and used by
 * the handler, the header methods and recyclerView(), which nulls them so later messages and calls
 * leave the list alone.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.BoobuzMomentAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.MomentUtils;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoobuzMomentView extends LinearLayout {
    private Context mContext;
    private BoobuzMomentAdapter momentDataAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LRecyclerView recyclerView;
    private long userId;

    /**
     * Handed to the adapter in initView; a callback for position 0 reloads the whole list, and
     * other positions are ignored.
     */
    public ClickCallBack clickCallBack = new ClickCallBack() {
        @Override
        public void onCallBack(int pos) {
            if (pos == 0) {
                getData();
            }
        }
    };
    /**
     * Page size requested from the server and also the threshold for the trailing row: a shorter
     * result gets a type-2 row, a full one a type-5 row.
     */
    private int count = 10;

    /**
     * userId must be set before initView, because initView passes it to the adapter and only
     * fetches when it is non-zero.
     */
    public BoobuzMomentView(Context context, long userId) {
        super(context);
        this.userId = userId;
        mContext = context;
        initView();
    }

    /**
     * userId keeps its default of 0 here, so initView builds the list but skips the initial fetch.
     */
    public BoobuzMomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public BoobuzMomentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View headerView) {
        if (lRecyclerViewAdapter != null) {
            lRecyclerViewAdapter.addHeaderView(headerView);
        }
    }

    public void removeHeaderView() {
        if (lRecyclerViewAdapter != null)
            lRecyclerViewAdapter.removeHeaderView();
    }

    private void initView() {
        View momentView = LayoutInflater.from(mContext).inflate(R.layout.boobuz_moment_layout, null, false);
        recyclerView = (LRecyclerView) momentView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The data adapter is wrapped by LRecyclerViewAdapter, and it is the wrapper that is set
        // on the list and notified after every change.
        momentDataAdapter = new BoobuzMomentAdapter(mContext, userId);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(momentDataAdapter);
        momentDataAdapter.setRecyclerAdapter(lRecyclerViewAdapter, clickCallBack);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh and load-more are off, so the list only changes through getData, for
        // example via the position-0 callback.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        addView(momentView);
        if (userId != 0)
            getData();
    }

    private final int INIT_ONLINE_DATA = 1;
    private final int NO_DATA = 2;
    private final int LOAD_FAILED = 3;

    /**
     * Bound to the constructing thread's Looper, normally the UI thread, so results from the HTTP
     * callbacks reach the adapter there. Each case replaces the whole data list and does nothing
     * once recyclerView() has nulled the adapter.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case INIT_ONLINE_DATA: {
                    List<MomentBean> momentBeanList = (List<MomentBean>) msg.obj;
                    if (momentDataAdapter != null) {
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().addAll(momentBeanList);
                        // Appends one status row after the moments: 7 results with count 10 give 7
                        // items plus a type-2 row, while exactly 10 give 10 items plus a type-5
                        // row.
                        if (momentBeanList.size() < count) {
                            MomentBean momentBean = new MomentBean();
                            momentBean.setViewType(2);
                            momentDataAdapter.getDataList().add(momentBean);
                        } else {
                            MomentBean momentBean = new MomentBean();
                            momentBean.setViewType(5);
                            momentDataAdapter.getDataList().add(momentBean);
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                break;
                // Used for an empty user list and for an empty or unparseable response, and shows
                // a lone type-2 row.
                case NO_DATA: {
                    MomentBean momentBean = new MomentBean();
                    momentBean.setViewType(2);
                    if (momentDataAdapter != null) {
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().add(momentBean);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case LOAD_FAILED: {
                    MomentBean momentBean = new MomentBean();
                    momentBean.setViewType(3);
                    if (momentDataAdapter != null) {
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().add(momentBean);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                break;

            }


        }
    };

    /**
     * Shows the loading row, then either posts NO_DATA at once or starts an asynchronous request
     * whose callback posts the result; each call replaces whatever the list held.
     */
    public void getData() {
        MomentBean loadMore = new MomentBean();
        // view type 4: loading placeholder
        loadMore.setViewType(4);
        if (momentDataAdapter != null) {
            momentDataAdapter.getDataList().clear();
            momentDataAdapter.getDataList().add(loadMore);
            lRecyclerViewAdapter.notifyDataSetChanged();
        }

        // A JSON array string of users for this userId; "[]" means there is nothing to request, so
        // NO_DATA is posted without a network call.
        String usersJson = MomentUtils.getPersonalUserString(userId, true);

        if (usersJson.equals("[]")) {
            Message msg = mHandler.obtainMessage();
            msg.what = NO_DATA;
            mHandler.sendMessage(msg);
        } else {
            HttpServicesImp.getInstance().getNewMomentsByUserlist(usersJson, 0L, 1, count, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if (isSuccess) {
                        try {
                            // The raw response passes through CTopWnd.RevertJSONPhotoSequence
                            // before parsing, and any exception here or below leads to NO_DATA
                            // rather than LOAD_FAILED.
                            result = CTopWnd.RevertJSONPhotoSequence(result);
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.optJSONArray("momentObjs");
                            // optJSONArray returns null when "momentObjs" is absent, so length()
                            // throws and the catch posts NO_DATA.
                            if (jsonArray.length() == 0) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = NO_DATA;
                                mHandler.sendMessage(msg);
                            } else {
                                List<MomentBean> momentBeanList =
                                        (List<MomentBean>) new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MomentBean>>() {
                                        }.getType());
                                Message msg = mHandler.obtainMessage();
                                msg.what = INIT_ONLINE_DATA;
                                msg.obj = momentBeanList;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = NO_DATA;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = LOAD_FAILED;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Request failures and unsuccessful results show the failed row (type 3).
                    Message msg2 = mHandler.obtainMessage();
                    msg2.what = LOAD_FAILED;
                    mHandler.sendMessage(msg2);
                }
            });
        }
    }

    /**
     * Releases the adapters by clearing the data list and dropping both references; afterwards
     * getData, the header methods and any pending handler messages leave the list untouched
     * through their null checks.
     */
    public void recyclerView() {
        if (momentDataAdapter != null) {
            momentDataAdapter.getDataList().clear();
            momentDataAdapter = null;
        }
        if (lRecyclerViewAdapter != null)
            lRecyclerViewAdapter = null;
    }
}
