/*
 * Adapts a WordCity tree for an expandable list: each group is a state and each child row is a
 * country. A country row can unfold an inner CustomListView of its entries through
 * MySecondListViewAdapter. Each country row is filled from DownloadingFragment.getCountry() after
 * the ExpandleListViewCallback is told which state and country positions are being drawn or
 * clicked. Whether a country's inner list is open is stored on the country itself through
 * setIsShowListView, so the state survives row rebuilds. Taps on inner entries go to the
 * ListViewClickCallback.
 */
package com.synoria.worldlist;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.fragments.DownloadingFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.worldlist.cityinfo.Country;
import com.synoria.worldlist.cityinfo.WordCity;
import com.synoria.worldlist.download.DownloadUtils;

public class ExpandListViewAdapter extends BaseExpandableListAdapter {

    private WordCity wordCity;
    private Context context;
    private MySecondListViewAdapter adapter;
    private ListViewClickCallback callback;
    private ExpandleListViewCallback expandleListViewCallback;

    /**
     * Either callback may be null; every use checks it first.
     */
    public ExpandListViewAdapter(Context context, WordCity wordCity, ListViewClickCallback callback, ExpandleListViewCallback expandleListViewCallback) {
        this.wordCity = wordCity;
        this.context = context;
        this.callback = callback;
        this.expandleListViewCallback = expandleListViewCallback;
    }

    @Override
    public int getGroupCount() {
        // Returns 0 when the tree or its state list is null. The other accessors have no null
        // checks, and a zero count keeps the list from calling them.
        if (wordCity != null && wordCity.getStateList() != null)
            return wordCity.getStateList().size();
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wordCity.getStateList().get(groupPosition).getCountryList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wordCity.getStateList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wordCity.getStateList().get(groupPosition).getCountryList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView. The arrow image
        // follows isExpanded.
        View view = LayoutInflater.from(context).inflate(R.layout.download_state_item, null);
        ImageView isExpand = (ImageView) view.findViewById(R.id.isExpand);
        TextView stateTitle = (TextView) view.findViewById(R.id.state_title);
        String stateName = wordCity.getStateList().get(groupPosition).getStateName();
        stateTitle.setText(stateName);
        if (isExpanded) {
            isExpand.setImageResource(com.common.utils.R.drawable.download_hidelist);
        } else {
            isExpand.setImageResource(com.common.utils.R.drawable.download_showlist);
        }
        return view;
    }

    @Override
    public View getChildView(final int statePos, final int countryPos, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // The callback runs with isTTSListView false before the country is read. The row is then
        // filled from DownloadingFragment.getCountry(), not from getChild(statePos, countryPos).
        View childView = LayoutInflater.from(context).inflate(R.layout.download_country_layout, null);
        final CustomListView secondListView = (CustomListView) childView.findViewById(R.id.country_listview);
        if (expandleListViewCallback != null)
            expandleListViewCallback.expandleListViewClickPos(statePos, countryPos, secondListView, false);
        final ImageView countryExpand = (ImageView) childView.findViewById(R.id.country_expand);
        final Country country = DownloadingFragment.getCountry();
        ImageView imageView = (ImageView) childView.findViewById(R.id.country_icon);
        String countryIcon = country.getCountryIcon();
        // A TTS country gets a themed drawable from the activity's typed array, which needs
        // context to be an Activity. The array is recycled right after.
        if (country.isTTS()) {
            TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity) context);
            imageView.setImageDrawable(typeArrayed.getDrawable(165));
            typeArrayed.recycle();
        } else {
            DownloadUtils.addCountryIcon(context, imageView, countryIcon);
        }
        TextView textView = (TextView) childView.findViewById(R.id.country_title);
        textView.setText(country.getCountryName());
        adapter = new MySecondListViewAdapter(context, country, statePos, countryPos, callback);
        // TTS rows hide the expand arrow; all other rows show it.
        if (country.isTTS()) {
            countryExpand.setVisibility(View.GONE);
        } else {
            countryExpand.setVisibility(View.VISIBLE);
        }

        // Each rebuild restores the saved open or closed state of the inner list.
        if (country.isShowListView()) {
            showListView(secondListView, adapter);
            countryExpand.setImageResource(com.common.utils.R.drawable.download_hidelist);
        } else {
            secondListView.setVisibility(View.GONE);
            countryExpand.setImageResource(com.common.utils.R.drawable.download_showlist);
        }

        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondListView.getVisibility() == View.GONE) {
                    // The list opens only for a TTS id or a country with at least one city item;
                    // otherwise a no-sub-maps toast is shown. The country is read again after the
                    // callback, and a fresh adapter is built from it.
                    if (DownloadUtils.isTTSId(country.getCountryId())
                            || (country.getCityItemInfoList() != null && country.getCityItemInfoList().size() != 0)) {
                        if (expandleListViewCallback != null)
                            expandleListViewCallback.expandleListViewClickPos(statePos, countryPos, secondListView, country.isTTS());
                        DownloadingFragment.getCountry().setIsShowListView(true);
                        Country aCountry = DownloadingFragment.getCountry();
                        MySecondListViewAdapter adapter = new MySecondListViewAdapter(context, aCountry, statePos, countryPos, callback);
                        countryExpand.setImageResource(com.common.utils.R.drawable.download_hidelist);
                        secondListView.setVisibility(View.VISIBLE);
                        showListView(secondListView, adapter);
                    } else {
                        Tools.showToast(context.getString(com.common.utils.R.string.sNoMoreSubMaps));
                    }
                } else if (secondListView.getVisibility() == View.VISIBLE) {
                    // Closing clears the saved open flag and still binds a new adapter to the
                    // hidden list.
                    if (expandleListViewCallback != null)
                        expandleListViewCallback.expandleListViewClickPos(statePos, countryPos, secondListView, country.isTTS());
                    DownloadingFragment.getCountry().setIsShowListView(false);
                    secondListView.setVisibility(View.GONE);
                    Country aCountry = DownloadingFragment.getCountry();
                    MySecondListViewAdapter adapter = new MySecondListViewAdapter(context, aCountry, statePos, countryPos, callback);
                    countryExpand.setImageResource(com.common.utils.R.drawable.download_showlist);
                    secondListView.setAdapter(adapter);
                }
            }
        });
        // Passes the state, country and row positions to ListViewClickCallback.
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null)
                    callback.listViewClickBack(view, statePos, countryPos, position);
            }
        });
        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Marks the current country's list as open, shows it and binds the adapter. Callers rely on it
     * to set the flag as well.
     */
    private void showListView(CustomListView secondListView, MySecondListViewAdapter adapter) {
        DownloadingFragment.getCountry().setIsShowListView(true);
        secondListView.setVisibility(View.VISIBLE);
        secondListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
