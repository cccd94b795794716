/*
 * A full-width bottom dialog that lets the user tick any of eight rows (the seven weekdays plus an
 * all-day entry) and hands the ticked rows to a caller. The constructor sizes the window first and
 * then builds the list. The list's adapter both reads and changes the shared recordList of
 * position strings: each row tap toggles membership and then shows or hides the next button. The
 * cancel and next buttons both forward their view id and that same list to the callback given to
 * show(callback). Releasing a touch above the popup area dismisses the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDaysDialog extends Dialog implements View.OnTouchListener, View.OnClickListener{
    private View view;
    private CustomListView listView;
    private DayAdapter mAdapter;
    private Context context;
    /**
     * Holds ticked row positions as decimal strings, "0" for Monday through "7" for the all-day
     * row; entries keep tap order and a position appears at most once because a second tap removes
     * it.
     */
    private List<String> recordList = new ArrayList<String>();
    private TextView cancelTv;
    private TextView nextTv;
    private SelectDialogCallback sdCallback;
    public SelectDaysDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        initWindown();
        initView();
    }

    private void initView(){
        view = LayoutInflater.from(context).inflate(R.layout.dialog_selelct_days, null);
        listView = (CustomListView) view.findViewById(R.id.listview);
        mAdapter = new DayAdapter();
        listView.setAdapter(mAdapter);
        view.setOnTouchListener(this);
        cancelTv = (TextView) view.findViewById(R.id.textview_cancel);
        nextTv = (TextView) view.findViewById(R.id.textview_next);
        cancelTv.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        setContentView(view);
    }

    private void initWindown(){
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
        // The cast means the dialog must be built with an Activity context; any other Context
        // throws ClassCastException here.
        WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Setting the width to the display width makes the dialog span the whole screen
		// horizontally.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
    }

    /**
     * Use this instead of plain show() so sdCallback is set, because onClick calls it without a
     * null check.
     */
    public void show(SelectDialogCallback sdCallback){
        this.sdCallback = sdCallback;
        this.show();
    }

    public class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at eight rows: getView maps positions 0 to 6 to Monday through Sunday and
            // position 7 to the all-day option.
            return 8;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; nothing in this dialog reads item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on each call and the passed-in view is not reused, so the
            // tick state below comes entirely from recordList.
            View v = LayoutInflater.from(context).inflate(R.layout.item_select_day, null);
            TextView optionTv = v.findViewById(R.id.textview_option);
            String weekValue = "";
            // position+1 shifts to 1-based cases, e.g. position 4 becomes case 5, Friday.
            switch (position+1){
                case 1: weekValue = context.getString(com.common.utils.R.string.sMonday); break;
                case 2: weekValue = context.getString(com.common.utils.R.string.sTuesday); break;
                case 3: weekValue = context.getString(com.common.utils.R.string.sWednesday); break;
                case 4: weekValue = context.getString(com.common.utils.R.string.sThursday); break;
                case 5: weekValue = context.getString(com.common.utils.R.string.sFriday); break;
                case 6: weekValue = context.getString(com.common.utils.R.string.sSaturday); break;
                case 7: weekValue = context.getString(com.common.utils.R.string.sSunday); break;
                case 8: weekValue = context.getString(com.common.utils.R.string.sOpenAllDay);break;
            }
            optionTv.setText(weekValue);
            StarCheckBox checkBox = (StarCheckBox)v.findViewById(hei.permission.R.id.checkbox);
            // Restores the tick from recordList because rows are rebuilt every time the list
            // redraws.
            checkBox.setChecked(recordList.contains(position+""));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recordList.contains(position+"")){
                        checkBox.setChecked(false);
                        recordList.remove(position+"");
                    }else{
                        checkBox.setChecked(true);
                        recordList.add(position+"");
                    }
                    // "7" is the "open all day" entry; on its own it does not enable the next step
                    if (recordList.size()==0 || (recordList.size()==1 && recordList.contains("7"))){
                        nextTv.setVisibility(View.GONE);
                    }else{
                        nextTv.setVisibility(View.VISIBLE);
                    }
                }
            });
            return v;
        }
    }

    public interface SelectDialogCallback{
        void onClickCallback(int id,List<String> days);
    }

    @Override
    public void onClick(View view) {
        // The list object itself is passed, so the caller sees later taps unless it makes its own
        // copy.
        sdCallback.onClickCallback(view.getId(),recordList);
    }

    // Dismiss when the touch is released above the popup area
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int popupTop = view.findViewById(R.id.poplll).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < popupTop) {
				dismiss();
			}
		}
		// Returning true claims the whole gesture on the root view, so the ACTION_UP reaches the
		// check above.
		return true;
    }
}
