package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.trip.R;

import java.util.List;

/**
 * Single-choice list of texts: the chosen row is checked and reported with its text.
 */
public class SelectSingleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> list;
    private int checkedPos;
    private SelectSingleCallBack callBack;

    public SelectSingleAdapter(Context context, List<String> list, int checkedPos, SelectSingleCallBack callBack) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.checkedPos = checkedPos;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.language_list_view_item, null);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(list.get(position));
        ((CheckBox) convertView.findViewById(R.id.check_box)).setChecked(position == checkedPos);
        convertView.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedPos = position;
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.onCallBack(position, list.get(position));
                }
            }
        });
        return convertView;
    }

    public interface SelectSingleCallBack {
        void onCallBack(int position, String content);
    }
}
