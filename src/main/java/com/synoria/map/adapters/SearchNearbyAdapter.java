/*
 * Turns a list of search result items into list rows, each showing an icon found by name among the
 * drawable resources and the result text with its matched positions highlighted. getView inflates
 * the row layout only when no recycled view is given and stores a HolderView in the view's tag, so
 * later calls reuse the found child views and only refill them through fillView. setData swaps the
 * backing list and asks the list to redraw, and a null list counts as zero rows.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.SearchResultItem;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * nearby list item view
 *
 */
public class SearchNearbyAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0 and no row is requested; getItem and getView
     * index it directly.
     */
    private List<SearchResultItem> mList;
    /**
     * Must be an Activity, because fillView casts it to read theme attributes.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    public SearchNearbyAdapter(Context context, List<SearchResultItem> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<SearchResultItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row id is simply the position, so ids are not stable across setData calls.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderview;
        // A recycled view already carries its HolderView in its tag, so inflating and findViewById
        // run only for new rows.
        if (convertView == null) {
            holderview = new HolderView();
            convertView = mInflater.inflate(
                    R.layout.search_nearby_list_item, null);
            holderview.imgView = (ImageView) convertView
                    .findViewById(R.id.image_icon);
            holderview.nameView = (TextView) convertView
                    .findViewById(R.id.nearby_name);
            convertView.setTag(holderview);
        } else {
            holderview = (HolderView) convertView.getTag();
        }
        holderview.fillView(mList.get(position));
        return convertView;
    }

    class HolderView {

        public ImageView imgView;
        public TextView nameView;

        public void fillView(SearchResultItem item) {
            // The icon is set only when a begin image name is present; otherwise it is cleared.
            if (item.m_strBeginImageName != null && item.m_strBeginImageName.length() > 0) {
                // getIdentifier returns 0 when no drawable has the converted name.
                int iconId = mContext.getResources().getIdentifier(Tools.convertPicName(item.m_strBeginImageName), "drawable", mContext.getPackageName());
                imgView.setImageResource(iconId);
            } else {
                imgView.setImageDrawable(null);
            }
            // The highlight colour is the theme attribute at index 181, with Color.BLUE when it is
            // absent; the TypedArray is recycled right after that single read.
            TypedArray themeTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
            nameView.setText(SearchLogic.getInstance().highLight(item.m_strResultText, item.m_arrHighLightPos, themeTyped.getColor(181, Color.BLUE)));
            themeTyped.recycle();
        }
    }
}
