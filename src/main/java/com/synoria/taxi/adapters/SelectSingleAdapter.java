/*
 * Single-choice list of strings on RowListAdapter rows. bind fills the name and check box; a tap
 * checks that row, redraws the list and reports the position and text.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.trip.R;

import java.util.List;

/**
 * Single-choice list of texts: the chosen row is checked and reported with its text.
 */
public class SelectSingleAdapter extends RowListAdapter<String> {
    /**
     * Position of the checked row; a value outside the list checks no row.
     */
    private int checkedPos;
    private SelectSingleCallBack callBack;

    public SelectSingleAdapter(Context context, List<String> list, int checkedPos, SelectSingleCallBack callBack) {
        super(context, list, R.layout.language_list_view_item);
        this.checkedPos = checkedPos;
        this.callBack = callBack;
    }

    @Override
    protected void bind(View row, String text, final int position, ViewGroup parent) {
        ((TextView) row.findViewById(R.id.name)).setText(text);
        ((CheckBox) row.findViewById(R.id.check_box)).setChecked(position == checkedPos);
        // Set on every bind, since rows are recycled and the listener must capture this row's
        // position.
        row.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updated before the callback, so the next draw checks the tapped row.
                checkedPos = position;
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.onCallBack(position, list.get(position));
                }
            }
        });
    }

    public interface SelectSingleCallBack {
        void onCallBack(int position, String content);
    }
}
