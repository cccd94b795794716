/*
 * Shows a full-width sheet with wheel pickers for either a day of the week or an opening or
 * closing time, and hands the choice to an OnButtonClickListener. initView binds the wheels and
 * attaches listeners that re-highlight the centred entry. showDialog must then be called, because
 * it builds the adapters those listeners read, picks the mode and shows the dialog. In time mode
 * OK reports the minute count from getCurrentMin, and in week mode it reports the hour wheel's
 * item index. Only cancel or a touch above the panel closes the sheet.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.trip.R;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class HoraireSetDialog extends Dialog implements OnClickListener,OnTouchListener {

    private TextView titleTv;
    private TextView doneTv;
    private View view;

    private OnButtonClickListener onButtonClickListener;
    private Context mContext;

    private TimeAdapter hourAdapter;
    private TimeAdapter minAdapter;
    private WheelView hourWl;
    private WheelView minWl;

    /**
     * Set by showDialog and read by onClick to decide which value OK reports.
     */
    private boolean bWeek;

    /**
     * Passed to each minute TimeAdapter that showDialog builds.
     */
    private int minIntervalValue = 10;

    /**
     * Highlight and normal text colours, resolved once in initView and passed both to the adapters
     * and to setTextViewColor.
     */
    private int currentColor;
    private int defaultColor;

    public HoraireSetDialog(Context context) {
        super(context, R.style.customDialog);
        mContext = context;
        initView();
    }

    private void initView() {
        setWindow(mContext);
        currentColor = mContext.getColor(com.common.utils.R.color.blue_day);
        defaultColor = mContext.getColor(com.common.utils.R.color.gray4);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_birth_select,
                null);
        titleTv = (TextView) view.findViewById(R.id.textview_title);
        doneTv = (TextView) view.findViewById(R.id.btn_ok);
        doneTv.setOnClickListener(this);
        titleTv.setText(com.common.utils.R.string.sSelectTime);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // The year wheel is hidden, and the month and day wheels serve as the hour and minute
        // wheels.
        view.findViewById(R.id.wheelview_year).setVisibility(View.GONE);
        view.setOnTouchListener(this);
        hourWl = (WheelView) view.findViewById(R.id.wheelview_month);
        minWl = (WheelView) view.findViewById(R.id.wheelview_day);

        setWheelView(minWl);
        setWheelView(hourWl);
        this.setContentView(view);

        // These listeners read text through hourAdapter and minAdapter, which only exist once
        // showDialog has created them.
        hourWl.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setTextViewColor(hourAdapter.getItemText(hourWl.getCurrentItem()).toString(), hourAdapter);
            }
        });
        // Re-applies the highlight once a fling settles, on top of the per-step changing listener
        // above.
        hourWl.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                setTextViewColor(hourAdapter.getItemText(hourWl.getCurrentItem()).toString(), hourAdapter);
            }
        });

        minWl.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setTextViewColor(minAdapter.getItemText(minWl.getCurrentItem()).toString(), minAdapter);
            }
        });
        minWl.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                setTextViewColor(minAdapter.getItemText(minWl.getCurrentItem()).toString(), minAdapter);
            }
        });
    }

    /**
     * Ignores its parameter and casts mContext to Activity, so the dialog must be created with an
     * Activity context. The window is stretched to the display width.
     */
    public void setWindow(Context context){
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        Activity activity = (Activity) mContext;
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    private void setWheelView(WheelView wheelView) {
        wheelView.setWheelBackground(R.drawable.wheel_bg);
        // All three shadow colours have alpha 0, so the ends of the wheel are not shaded.
        wheelView.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
        wheelView.setWheelForeground(R.drawable.wheel_val);
        wheelView.setCyclic(false);
        wheelView.setVisibleItems(3);
    }

    /**
     * In week mode only the hour wheel is shown; it is fed by a WeekAdapter and starts at item 0.
     * In time mode both wheels are shown and the title and OK label depend on bOpen.
     */
    public void showDialog(boolean bWeek, final boolean bOpen, OnButtonClickListener onButtonClickListener) {
        this.bWeek = bWeek;
        if (bWeek) {
            minWl.setVisibility(View.GONE);
            WeekAdapter weekAdapter = new WeekAdapter(mContext,currentColor,defaultColor);
            hourWl.setViewAdapter(weekAdapter);
            hourWl.setCurrentItem(0);
        } else {
            minWl.setVisibility(View.VISIBLE);
            if (bOpen) {
                titleTv.setText(com.common.utils.R.string.sOpenTime);
                minAdapter = new TimeAdapter(mContext, 0, 59, minIntervalValue, false,currentColor,defaultColor, 0);
                hourAdapter = new TimeAdapter(mContext, 0, 23, 1, true,currentColor,defaultColor, 8);
                doneTv.setText(com.common.utils.R.string.sNext);
            } else {
                titleTv.setText(com.common.utils.R.string.sCloseTime);
                hourAdapter = new TimeAdapter(mContext, 0, 30, 1, true,currentColor,defaultColor, 9);
                minAdapter = new TimeAdapter(mContext, 0, 59, minIntervalValue, false,currentColor,defaultColor, 0);

                // Closing mode only: each hour change gives the minute wheel a new adapter and
                // resets it to item 0. Hour item 0 gets bounds 30 to 59, hour item 30 gets 0 to
                // 30, and every other hour gets 0 to 59.
                hourWl.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        if (wheel.getCurrentItem() == 0) {
                            if (!bOpen) {
                                minAdapter = new TimeAdapter(mContext, 30, 59, minIntervalValue, false,currentColor,defaultColor, 0);
                            }
                        } else if (wheel.getCurrentItem() == 30) {
                            minAdapter = new TimeAdapter(mContext, 0, 30, minIntervalValue, false,currentColor,defaultColor, 0);
                        } else {
                            minAdapter = new TimeAdapter(mContext, 0, 59, minIntervalValue, false,currentColor,defaultColor, 0);
                        }
                        minWl.setViewAdapter(minAdapter);
                        minWl.setCurrentItem(0);
                    }
                });
            }
            hourWl.setViewAdapter(hourAdapter);
            minWl.setViewAdapter(minAdapter);
            // The starting hour item equals the last argument given to the hour adapter: 8 for
            // opening, 9 for closing.
            if (bOpen) {
                hourWl.setCurrentItem(8);
            } else {
                hourWl.setCurrentItem(9);
            }
        }
        // Stored before show(), and onClick calls it without a null check, so callers must pass a
        // listener.
        this.onButtonClickListener = onButtonClickListener;
        this.show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            // OK does not dismiss the dialog; the listener decides whether to close it.
            case R.id.btn_ok:
                if (bWeek) {
                    // Week mode reports the item index itself, for example 0 for the first
                    // WeekAdapter entry.
                    onButtonClickListener.click(hourWl.getCurrentItem());
                } else {
                    onButtonClickListener.click(getCurrentMin());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Treats hour item indexes as values starting at 0 and adds the minutes the minute wheel shows
     * (30 for item 0 under closing hour item 0). For example, hour item 9 and minute item 3 give
     * 9*60 + 3*10 = 570. Closing hour items above 23 go past 1440, e.g. 25*60 = 1500.
     */
    public int getCurrentMin(){
        return hourWl.getCurrentItem() * 60 + Integer.parseInt(minAdapter.getItemText(minWl.getCurrentItem()).toString());
    }

    /**
     * Receives either a minute count or a week item index, widened to long depending on the mode.
     */
    public interface OnButtonClickListener {
        public void click(long date);
    }

    /**
     * Both y and the panel top are measured against the root view, so lifting a finger above the
     * panel dismisses the dialog. Returning true consumes every touch on the root, including down
     * and move events.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int popupTop = view.findViewById(R.id.poplll).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < popupTop) {
                this.dismiss();
            }
        }
        return true;
    }

    /**
     * Matches by displayed text rather than by position. Every view whose label equals the current
     * item's text turns currentColor at size 25, and all others return to defaultColor at size 20.
     * Only views the adapter returns from getTestViews are restyled.
     */
    public void setTextViewColor(String currentItem, AbstractWheelTextAdapter adapter) {
        ArrayList<View> arrayList = new ArrayList<View>();
        arrayList.addAll(adapter.getTestViews());
        for (int i = 0; i < arrayList.size(); i++) {
            TextView mTextView = (TextView) arrayList.get(i);
            String currentText = mTextView.getText().toString();
            if (currentItem.equals(currentText)) {
                mTextView.setTextColor(currentColor);
                mTextView.setTextSize(25);
            } else {
                mTextView.setTextColor(defaultColor);
                mTextView.setTextSize(20);
            }
        }
    }
}
