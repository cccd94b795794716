/*
 * Shows a list of brand POI types returned by CTopWnd.GetBrandPoiTypes, or a no-result view
 * holding a CurrentMapView when that call returns none. onCreateView inflates the layout and binds
 * the views for either host activity, then onActivityCreated calls initData. initData records the
 * orientation and posts a Runnable to SynoriaApplication.zorroHandler, which queries the types,
 * builds the adapter and messages mHandler. mHandler then either attaches the adapter or switches
 * to the no-result view. Later orientation changes reach the adapter through switchScreen.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.BrandAdapter;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CurrentMapView;

/**
 * Des: 品牌搜索
 */
public class NearbyBrandFragment extends Fragment{
    private Context mContext;
    private BrandAdapter mAdapter;
    /**
     * Set inside the posted Runnable; a null or zero-length result leads to NO_DATA instead of an
     * adapter.
     */
    private BrandPoiTypes[] brandPoiTypes;
    /**
     * True when portrait. It is set by initData and switchScreen and pushed into the adapter when
     * the adapter is attached or switched.
     */
    private boolean bPortrait;
    private SearchActivity mSearchActivity;
    private PlaceBrandNearbyActivity mActivity;
    private ListView mListView;
    /**
     * NO_DATA and INIT_DATA are the only message codes that initData's Runnable sends to mHandler.
     */
    private final int NO_DATA = 1;
    private final int INIT_DATA = 2;
    private LinearLayout mapContainer;
    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that creates the fragment, and all view changes for both results happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_DATA:
                    // The fragment may be detached before the message arrives, and without an
                    // activity there is no context for the map view, so the case does nothing.
                    if (getActivity() == null) {
                        break;
                    }
                    mListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    secondToolTipTv.setVisibility(View.GONE);
                    // The map view receives the first tooltip text view and is added to
                    // mapContainer each time NO_DATA is handled.
                    CurrentMapView currentMapView = new CurrentMapView(getActivity(), firstToolTipTv);
                    mapContainer.addView(currentMapView);
                    break;
                case INIT_DATA:
                    // mAdapter is assigned in the Runnable before INIT_DATA is sent. The
                    // orientation flag is applied before the adapter goes into the list.
                    mAdapter.setBPortit(bPortrait);
                    mListView.setAdapter(mAdapter);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only a SearchActivity host supplies a touch listener for the list. Any other host is
        // cast to PlaceBrandNearbyActivity, so a different activity type throws
        // ClassCastException.
        if (getActivity() instanceof SearchActivity) {
            mSearchActivity = (SearchActivity) getActivity();
            mContext = mSearchActivity;
            view = inflater.inflate(R.layout.fragment_search_brandnearby, container, false);
            mListView = (ListView) view.findViewById(R.id.listView);
            mListView.setOnTouchListener(mSearchActivity.getTounchListener());
            // no_result_view and first_tooltip_tv are looked up through com.common.utils.R, while
            // the other ids come from the app's own R.
            noResultView = view.findViewById(com.common.utils.R.id.no_result_view);
            firstToolTipTv = (TextView)view.findViewById(com.common.utils.R.id.first_tooltip_tv);
            secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
            mapContainer = (LinearLayout)view.findViewById(R.id.map_download_container);
        } else {
            mActivity = (PlaceBrandNearbyActivity) getActivity();
            mContext = mActivity;
            view = inflater.inflate(R.layout.fragment_search_brandnearby, container, false);
            mListView = (ListView) view.findViewById(R.id.listView);
            noResultView = view.findViewById(com.common.utils.R.id.no_result_view);
            firstToolTipTv = (TextView)view.findViewById(com.common.utils.R.id.first_tooltip_tv);
            secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
            mapContainer = (LinearLayout)view.findViewById(R.id.map_download_container);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run after onCreateView because the handler uses those views, and the
        // activity must be attached for getResources.
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Nothing happens here beyond the superclass call; the adapter learns the new orientation
        // only through switchScreen.
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
        // Orientation is read on the calling thread before posting, and the flag is applied to the
        // adapter on the main thread.
        bPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is created inside the Runnable but is attached to the list only when
                // INIT_DATA is handled.
                brandPoiTypes = CTopWnd.GetBrandPoiTypes();
                if (null != brandPoiTypes && brandPoiTypes.length !=0) {
                    mAdapter = new BrandAdapter(mContext, brandPoiTypes);
                    mHandler.sendEmptyMessage(INIT_DATA);
                } else {
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }
        });
    }

    /**
     * Before the adapter exists this only stores the flag, which the INIT_DATA case applies later.
     */
    public void switchScreen(boolean bPortrait) {
        this.bPortrait = bPortrait;
        if (null != mAdapter) {
            mAdapter.setBPortit(bPortrait);
            // Makes the list rebind its rows so they pick up the new portrait flag.
            mAdapter.notifyDataSetChanged();
        }
    }
}
