/*
 * Lists, in a grid, the landmarks of one city that belong to one type, inside a
 * MoreLandmarkActivity host. onCreateView reads the city and type from the arguments and creates
 * an empty result list; onActivityCreated then loads every landmark of the city, keeps those whose
 * type matches, and attaches an adapter and a grid layout manager whose column count depends on
 * the orientation.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.map.MoreLandmarkActivity;
import com.synoria.map.adapters.MoreLandmarkListAdapter;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.trip.R;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MoreLandmarkFragment extends Fragment {

    private int cityID;
    private int typeID;
    private View noResultView;
    private HeliVisitBean bean;
    private List<HeliVisitBean> landmarkBeanList;
    private List<HeliVisitBean> finalBeanList;
    private RecyclerView recyclerView;
    private MoreLandmarkListAdapter mAdapter;
    private MoreLandmarkActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is placed in any other activity.
        mActivity = (MoreLandmarkActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_more_landmark, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.landmark_recyclerview);
        noResultView = view.findViewById(com.common.utils.R.id.no_result_view);

        Bundle bundle = getArguments();
        // Missing keys fall back to city 0 and type 1; the arguments bundle itself must be set,
        // since it is dereferenced directly.
        cityID = bundle.getInt("cityID",0);
        typeID = bundle.getInt("typeID",1);

        finalBeanList = new ArrayList<>();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
    }

    private void initData() {
        landmarkBeanList = Tools.initLandMarkPosition(cityID);
        // When the city has no landmarks at all, nothing is set up: no adapter, no layout manager,
        // and the no-result view stays as the layout defines it.
        if (landmarkBeanList.size() != 0) {
            for (int i = 0; i<landmarkBeanList.size(); i++) {
                bean = landmarkBeanList.get(i);
                if (bean.getTypeID() == typeID) {
                    finalBeanList.add(bean);
                }
            }
            // A city with landmarks but none of this type shows the no-result view, yet still gets
            // an empty adapter below.
            if(finalBeanList.size() == 0){
                noResultView.setVisibility(View.VISIBLE);
            }
            mAdapter = new MoreLandmarkListAdapter(mActivity, finalBeanList, cityID);

            // view type 1 takes a single cell, every other type spans the whole row
            final GridLayoutManager layoutManager;
            // Portrait uses three columns and landscape six; with a type-1 item taking one span, a
            // portrait row holds three such items and a landscape row six, while an item of any
            // other type fills a whole row.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutManager = new GridLayoutManager(mActivity, 3);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (mAdapter.getItemViewType(position)) {
                            case 1:
                                return 1;
                            default:
                                // The span count is read back from the manager, so the same rule
                                // yields 3 or 6 without repeating the number.
                                return layoutManager.getSpanCount();
                        }
                    }
                });
            } else {
                layoutManager = new GridLayoutManager(mActivity, 6);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (mAdapter.getItemViewType(position)) {
                            case 1:
                                return 1;
                            default:
                                return layoutManager.getSpanCount();
                        }
                    }
                });
            }

            recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1,
                    5, 5, 5, 0, false));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(mAdapter);
        }
    }

}
