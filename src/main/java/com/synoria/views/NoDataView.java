/*
 * Wraps no_data_layout in a LinearLayout, with its tip text preset to the sNoMoreData string;
 * callers can change that text through getTipTextView. Each constructor stores the context before
 * initView, which inflates with it.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.trip.R;

public class NoDataView extends LinearLayout {
    
    private LayoutInflater mInflater;
    private Context mContext;
    private TextView tipTextView;

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    public NoDataView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    
    public TextView getTipTextView() {
		return tipTextView;
	}

	public void initView(){
        mInflater = LayoutInflater.from(mContext);
        // Inflated with no parent, made non-clickable, and added as this layout's only child.
        View nodataView = mInflater.inflate(R.layout.no_data_layout, null ,false);
        nodataView.setClickable(false);
        tipTextView = (TextView) nodataView.findViewById(com.common.utils.R.id.first_tooltip_tv);
        tipTextView.setText(mContext.getString(com.common.utils.R.string.sNoMoreData));
        this.addView(nodataView);
    }

}
