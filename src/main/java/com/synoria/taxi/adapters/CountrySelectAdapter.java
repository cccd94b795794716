/*
 * Feeds a country list with letter headers to a letter-index list adapter, drawing countries as
 * name rows and letter headers as separate header rows. A header is a bean made by create(): the
 * letter becomes its name and its id is 0. isLetter() tells the two kinds apart by that id alone,
 * so a real country whose id is 0 would be drawn as a header.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.taxi.bean.CountryBean;
import com.synoria.trip.R;
import com.synoria.views.SortListView.LetterBaseListAdapter;

import java.util.List;

public class CountrySelectAdapter extends LetterBaseListAdapter<CountryBean> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CountryBean> dataList;

    public CountrySelectAdapter(Context context, List<CountryBean> dataList) {
        mContext = context;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(mContext);
        setTopCount(1);
        // The same list is stored in dataList, but rows are rendered from the inherited list
        // field.
        setContainerList(dataList);
    }

    @Override
    public Object getItem(int arg0) {
        // Reads the inherited list rather than dataList, so positions index whatever
        // setContainerList built.
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is simply the row position, so ids are not stable when the list changes.
        return arg0;
    }


    @Override
    public String getItemString(CountryBean bean) {
        return bean.getCountryName();
    }

    @Override
    public CountryBean create(char c) {
        CountryBean bean = new CountryBean();
        bean.setCountryName(String.valueOf(c));
        // An id of 0 is the only marker isLetter() checks.
        bean.setId(0);
        return bean;
    }

    @Override
    public boolean isLetter(CountryBean bean) {
        return bean.getId() == 0;
    }


    @Override
    public View getLetterView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_iddcode_letter, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CountryBean bean = list.get(position);
        holder.countryNameTv.setText(bean.getCountryName());
        return convertView;
    }


    @Override
    public View getContainerView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_iddcode, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CountryBean bean = list.get(position);
        holder.countryNameTv.setText(bean.getCountryName());
        // The code column exists in the row layout but is always hidden, so country rows show only
        // the name.
        holder.codeTv.setVisibility(View.GONE);
        return convertView;
    }



    /**
     * Caches row views in the view's tag. Letter rows fill only countryNameTv, so their codeTv
     * stays null.
     */
    class ViewHolder {
        TextView countryNameTv;
        TextView codeTv;
    }
}
