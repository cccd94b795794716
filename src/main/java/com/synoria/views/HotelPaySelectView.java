/*
 * Renders a two-option pay now or pay later switch from an inflated layout. Tapping either label
 * marks it selected, prefixes it with a check mark, swaps the text colours and tells the
 * registered listener which mode is active. setPayStatus runs the same path through performClick,
 * so changes made in code notify the listener too.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;

public class HotelPaySelectView extends LinearLayout implements View.OnClickListener{
    private TextView payNowView;
    private TextView payLaterView;

    private View view;
    /**
     * Starts as pay now, matching the selected state that initView sets.
     */
    private boolean bPayNow = true;
    private OnHotelPayModeChangeListener onHotelPayModeChangeListener;
    private Context context;
    public HotelPaySelectView(Context context) {
        super(context);
        initView(context);
    }

    public HotelPaySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HotelPaySelectView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * Sets the field, then clicks the matching label so the visuals and the listener both follow.
     * Relies on initView having bound the labels, which each constructor does.
     */
    public void setPayStatus(boolean bPayNow){
        this.bPayNow = bPayNow;
        if(!bPayNow){
            payLaterView.performClick();
        }else {
            payNowView.performClick();
        }
    }
    private void initView(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_pay_now, null);
        payNowView = (TextView) view.findViewById(R.id.textview_pay_now);
        // Only the pay-now label gets the check prefix here, because pay now is the initial
        // selection.
        payNowView.setText("√ "+ context.getString(com.common.utils.R.string.sPayNow));
        payLaterView = (TextView) view.findViewById(R.id.textview_pay_later);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);

        payNowView.setOnClickListener(this);
        payLaterView.setOnClickListener(this);
        payNowView.setSelected(true);
        payLaterView.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Casts the stored context to Activity, so the view must live in an Activity. The array is
        // recycled at the end of this method and must not be kept beyond it.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
        switch (v.getId()) {
            case R.id.textview_pay_later:
                bPayNow = false;
                payNowView.setSelected(false);
                payLaterView.setSelected(true);
                payLaterView.setText("√ "+context.getString(com.common.utils.R.string.sPayLater));
                payNowView.setText(com.common.utils.R.string.sPayNow);
                // The unselected label takes entry 23 of the theme array, falling back to black,
                // and the selected label is white.
                payNowView.setTextColor(typedArray.getColor(23, Color.BLACK));
                payLaterView.setTextColor(context.getResources().getColor(com.common.utils.R.color.white));
                break;
            case R.id.textview_pay_now:
                bPayNow = true;
                payLaterView.setTextColor(typedArray.getColor(23, Color.BLACK));
                payNowView.setTextColor(context.getResources().getColor(com.common.utils.R.color.white));
                payNowView.setText("√ "+context.getString(com.common.utils.R.string.sPayNow));
                payLaterView.setText(com.common.utils.R.string.sPayLater);
                payNowView.setSelected(true);
                payLaterView.setSelected(false);
                break;
            // Any other view leaves bPayNow unchanged, yet the listener below is still told the
            // current mode.
            default:
                break;
        }

        if (onHotelPayModeChangeListener !=null){
            onHotelPayModeChangeListener.payModeChange(bPayNow);
        }
        typedArray.recycle();
    }

    public interface OnHotelPayModeChangeListener{
        public void payModeChange(boolean payNow);
    }

    public void setOnHotelPayModeChangeListener(OnHotelPayModeChangeListener onHotelPayModeChangeListener) {
        this.onHotelPayModeChangeListener = onHotelPayModeChangeListener;
    }
}
