/*
 * Fills a list with seven POI category rows, each carrying a name string, a category code from
 * 3001 to 3007 and an int array of POI types. onCreateView creates an empty PlaceNearbyListAdapter
 * and attaches it to the list at once. onActivityCreated then calls initData, which posts a
 * Runnable to SynoriaApplication.zorroHandler. That Runnable reads the type arrays from CTopWnd,
 * builds the beans and sends them to mHandler. The handler replaces the stored list and hands it
 * to adapter.setData.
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
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.PlaceNearbyListAdapter;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;

import java.util.LinkedList;
import java.util.List;

/**
 * Des: 范畴搜索
 */
public class NearbyPlaceFragment extends Fragment{
    private Context mContext;
    private PlaceNearbyListAdapter adapter;
    private ListView mListView;
    private SearchActivity mSearchActivity;
    private PlaceBrandNearbyActivity mActivity;
    /**
     * Starts empty and is replaced wholesale by the list carried in LOAD_POI_TYPE_DATA; it is
     * never appended to.
     */
    private List<SearchPlaceNearbyBean> placeNearbyBeans = new LinkedList<>();
    private final int LOAD_POI_TYPE_DATA = 1;

    /**
     * Built with the no-argument constructor, so setData runs on the looper of the thread that
     * creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_POI_TYPE_DATA:
                    // Unchecked cast. In this class msg.obj comes only from initData, which always
                    // sends a List of SearchPlaceNearbyBean.
                    placeNearbyBeans = (List<SearchPlaceNearbyBean>) msg.obj;
                    adapter.setData(placeNearbyBeans);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (getActivity() instanceof SearchActivity) {
            mSearchActivity = (SearchActivity) getActivity();
            mContext = mSearchActivity;
            view = inflater.inflate(R.layout.fragment_search_placenearby, container, false);
            mListView = (ListView) view.findViewById(R.id.listView);
            mListView.setOnTouchListener(mSearchActivity.getTounchListener());
            // The adapter exists and is attached before any data arrives, so the handler can call
            // setData on it directly. This also means the list is on screen while still empty.
            adapter = new PlaceNearbyListAdapter(mSearchActivity);
            mListView.setAdapter(adapter);
        } else {
            mActivity = (PlaceBrandNearbyActivity) getActivity();
            mContext = mActivity;
            view = inflater.inflate(R.layout.fragment_search_placenearby, container, false);
            mListView = (ListView) view.findViewById(R.id.listView);
            adapter = new PlaceNearbyListAdapter(mActivity);
            mListView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData reads mContext for string lookups, so it depends on onCreateView having run
        // first.
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the superclass call; the category rows do not depend on orientation here.
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each array starts as six zeros. They are kept only on the 42-int path, because
                // the fallback path replaces all seven references.
                int[] hotelTypeArrays = new int[6];
                int[] resTypeArrays = new int[6];
                int[] visitTypeArrays = new int[6];
                int[] playTypeArrays = new int[6];
                int[] shopTypeArrays = new int[6];
                int[] travelArrays = new int[6];
                int[] serviceArrays = new int[6];

                // Category 0 is asked for every group at once, and its result is accepted only if
                // it holds exactly seven groups of six.
                int[] topTypeInScript = CTopWnd.GetPoiTypesByCategory(0);//从脚本获取顶层类型
                // Any other result, including null, takes the per-category fallback below.
                if (null != topTypeInScript && topTypeInScript.length == 42) {
                    for (int i = 0; i < 6; i++) {
                        // Block k fills indexes 6k to 6k+5. For example, index 14 lands in
                        // visitTypeArrays[2], because 14 = 12 + 2 falls in the third block.
                        hotelTypeArrays[i] = topTypeInScript[i];
                        resTypeArrays[i] = topTypeInScript[i + 6];
                        visitTypeArrays[i] = topTypeInScript[i + 12];
                        playTypeArrays[i] = topTypeInScript[i + 18];
                        shopTypeArrays[i] = topTypeInScript[i + 24];
                        travelArrays[i] = topTypeInScript[i + 30];
                        serviceArrays[i] = topTypeInScript[i + 36];
                    }
                } else {
                    // Each fallback array is whatever the call returns for that code, of any
                    // length, and it is stored in the bean unchanged.
                    travelArrays = CTopWnd.GetPoiTypesByCategory(3006);
                    serviceArrays = CTopWnd.GetPoiTypesByCategory(3007);
                    visitTypeArrays = CTopWnd.GetPoiTypesByCategory(3001);
                    playTypeArrays = CTopWnd.GetPoiTypesByCategory(3004);
                    shopTypeArrays = CTopWnd.GetPoiTypesByCategory(3005);
                    resTypeArrays = CTopWnd.GetPoiTypesByCategory(3003);
                    hotelTypeArrays = CTopWnd.GetPoiTypesByCategory(3002);
                }

                // This local list shadows the field and is sent as the message object. Adds run in
                // the order 3002, 3003, 3001, 3004, 3005, 3006, 3007, and that is the order handed
                // to the adapter.
                final List<SearchPlaceNearbyBean> placeNearbyBeans = new LinkedList<>();
                SearchPlaceNearbyBean placeNearbyBean = new SearchPlaceNearbyBean();
                // In each bean the name resource matches the code, for example s3002 with 3002 and
                // the hotel array, so changing a code means changing its string too.
                placeNearbyBean.setPlaceNearbyName(mContext.getString(com.common.utils.R.string.s3002));
                placeNearbyBean.setTypeArrays(hotelTypeArrays);
                placeNearbyBean.setPlaceNearbyType(3002);
                placeNearbyBeans.add(placeNearbyBean);

                SearchPlaceNearbyBean placeNearbyBean1 = new SearchPlaceNearbyBean();
                placeNearbyBean1.setPlaceNearbyName(mContext.getString(com.common.utils.R.string.s3003));
                placeNearbyBean1.setTypeArrays(resTypeArrays);
                placeNearbyBean1.setPlaceNearbyType(3003);
                placeNearbyBeans.add(placeNearbyBean1);

                SearchPlaceNearbyBean placeNearbyBean2 = new SearchPlaceNearbyBean();
                placeNearbyBean2.setPlaceNearbyName(mContext.getString(com.common.utils.R.string.s3001));
                placeNearbyBean2.setTypeArrays(visitTypeArrays);
                placeNearbyBean2.setPlaceNearbyType(3001);
                placeNearbyBeans.add(placeNearbyBean2);

                SearchPlaceNearbyBean placeNearbyBean3 = new SearchPlaceNearbyBean();
                placeNearbyBean3.setPlaceNearbyName(mContext.getString(com.common.utils.R.string.s3004));
                placeNearbyBean3.setTypeArrays(playTypeArrays);
                placeNearbyBean3.setPlaceNearbyType(3004);
                placeNearbyBeans.add(placeNearbyBean3);

                SearchPlaceNearbyBean placeNearbyBean4 = new SearchPlaceNearbyBean();
                placeNearbyBean4.setPlaceNearbyName(mContext.getString(com.common.utils.R.string.s3005));
                placeNearbyBean4.setTypeArrays(shopTypeArrays);
                placeNearbyBean4.setPlaceNearbyType(3005);
                placeNearbyBeans.add(placeNearbyBean4);

                SearchPlaceNearbyBean placeNearbyBean5 = new SearchPlaceNearbyBean();
                placeNearbyBean5.setPlaceNearbyName(mContext.getString(com.common.utils.R.string.s3006));
                placeNearbyBean5.setTypeArrays(travelArrays);
                placeNearbyBean5.setPlaceNearbyType(3006);
                placeNearbyBeans.add(placeNearbyBean5);

                SearchPlaceNearbyBean placeNearbyBean6 = new SearchPlaceNearbyBean();
                placeNearbyBean6.setPlaceNearbyName(mContext.getString(com.common.utils.R.string.s3007));
                placeNearbyBean6.setTypeArrays(serviceArrays);
                placeNearbyBean6.setPlaceNearbyType(3007);
                placeNearbyBeans.add(placeNearbyBean6);

                // The list travels as the message object; the handler stores it in the field.
                mHandler.sendMessage(mHandler.obtainMessage(LOAD_POI_TYPE_DATA, placeNearbyBeans));
            }
        });
    }
}
