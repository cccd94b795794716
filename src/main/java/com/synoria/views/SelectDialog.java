/*
 * A full-width bottom dialog whose content depends on the style passed to the constructor: a
 * date-and-time wheel from GetWheelView (with or without a now choice), a single count wheel for
 * people or passengers, or paired adult and child wheels. initData builds only the widgets for
 * that style, so each getter works only with the style that created its wheel. showDialog stores a
 * callback that receives the id of the ok or cancel button. The caller then reads the selection
 * through the getters, which turn GetWheelView's day value, hour and minute into strings or epoch
 * milliseconds. Releasing a touch above the popup area dismisses the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.utils.GetWheelView;
import com.synoria.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SelectDialog extends Dialog implements View.OnClickListener,View.OnTouchListener{
    /**
     * Style codes passed to the constructor; initData compares against them to decide which wheels
     * to build.
     */
    public static int STYLE_PEOPLE = 1;
    public static int STYLE_DATE = 2;
    public static int STYLE_DATE_WITHOUT_NOW = 3; //without now option
    public static int STYLE_ADULT_CHILD = 4;
    public static int STYLE_PASSERGER = 5;
    private MyWheelView wheel;
    private MyWheelView adultWheel;
    private MyWheelView childWheel;
    private Context context;
    private TextView titleTv;
    private View view;
    private TextView submitTv,cancelTv;

    private LinearLayout mLinearLayout;
    private SelectDialogCallback sdCallback;

    private GetWheelView mGetWheelView;
    private int style;
    /**
     * Length of the count wheel: the default 6 gives adults, people or passengers 1..6 and
     * children 0..5.
     */
    private int maxPeople = 6;
    private int wheelIndex;
    /**
     * min and hour are written only by getDateTextInfo, as a copy of the last values it formatted.
     */
    private int min;
    private int hour;
    SimpleDateFormat sdfWeek=new SimpleDateFormat("E", Tools.getAppLocale());//获得当前语言下的星期
    private int disPlayDays = 14;//设置日期选择中的日期数目，默认14天
    private boolean isPublicTransportation = false;

    /**
     * Only the STYLE_DATE_WITHOUT_NOW wheel is updated right away; initData has already run, so
     * for other styles the value is only stored.
     */
    public void setDisPlayDays(int disPlayDays) {
        this.disPlayDays = disPlayDays;
        if (style == STYLE_DATE_WITHOUT_NOW && mGetWheelView != null){
            mGetWheelView.setDisplayDays(disPlayDays);
        }
    }

    /**
     * mGetWheelView is created only for STYLE_DATE and STYLE_DATE_WITHOUT_NOW, so this is meant
     * for those styles.
     */
    public void setIsPublicTransportation(boolean isPublicTransportation){
        this.isPublicTransportation = isPublicTransportation;
        mGetWheelView.setIsPublicTransportation(isPublicTransportation);
    }
    public SelectDialog(Context context,int style) {
        super(context, R.style.customDialog);
        this.context = context;
        this.style = style;
        initData(context,style);
    }

    public SelectDialog(Context context,int style,int maxPeople) {
        super(context, R.style.customDialog);
        this.context = context;
        this.style = style;
        // Assigned before initData because addWheelView sizes its item array from maxPeople.
        this.maxPeople = maxPeople;
        initData(context,style);
    }

    private void initData(Context context,int style){
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);

        view = LayoutInflater.from(context).inflate(R.layout.popupwindow, null);
        view.setOnTouchListener(this);

        titleTv = (TextView) view.findViewById(R.id.popTitle);
        submitTv = (TextView) view.findViewById(R.id.btn_ok);
        submitTv.setOnClickListener(this);
        cancelTv = (TextView) view.findViewById(R.id.btn_cancel);
        cancelTv.setOnClickListener(this);
        mLinearLayout = (LinearLayout)view.findViewById(R.id.popll);

        // At most one branch runs; an unknown style leaves the content area empty and the title
        // unchanged.
        if (style == STYLE_DATE){
            mGetWheelView = new GetWheelView(context, GetWheelView.STYLE_WITH_NOW);
            mLinearLayout.addView(mGetWheelView.getWheelView());
            titleTv.setText(com.common.utils.R.string.sSelectTime);
        }else if(style == STYLE_PEOPLE){
            titleTv.setText(com.common.utils.R.string.sSelectPeople);
            wheel = new MyWheelView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wheel.setOverScrollMode(View.OVER_SCROLL_NEVER);
            wheel.setLayoutParams(params);
            // addWheelView fills the wheel and returns the same object, so the reassignment keeps
            // the reference.
            wheel = addWheelView(wheel, context.getResources().getString(com.common.utils.R.string.sPeople), context.getResources().getString(com.common.utils.R.string.sPeople));
            mLinearLayout.addView(wheel);
        }else if(style == STYLE_PASSERGER){
            titleTv.setText(com.common.utils.R.string.sSelectPeople);
            wheel = new MyWheelView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wheel.setOverScrollMode(View.OVER_SCROLL_NEVER);
            wheel.setLayoutParams(params);
            wheel = addWheelView(wheel, context.getResources().getString(com.common.utils.R.string.sPassenger), context.getResources().getString(com.common.utils.R.string.sPassengers));
            mLinearLayout.addView(wheel);
        }else if (style == STYLE_ADULT_CHILD){
            titleTv.setText(com.common.utils.R.string.sSelectPeople);
            View v = LayoutInflater.from(context).inflate(R.layout.hotel_filter_peoplewheel, null);
            adultWheel = (MyWheelView) v.findViewById(R.id.aldut);
            adultWheel = addWheelView(adultWheel, context.getResources().getString(com.common.utils.R.string.sAdult), context.getResources().getString(com.common.utils.R.string.sAdults));
            childWheel = (MyWheelView) v.findViewById(R.id.child);
            childWheel = addWheelView(childWheel, context.getResources().getString(com.common.utils.R.string.sChild), context.getResources().getString(com.common.utils.R.string.sChildren));
            mLinearLayout.addView(v);
        }else if(style == STYLE_DATE_WITHOUT_NOW){
            mGetWheelView = new GetWheelView(context, GetWheelView.STYLE_WITHOUT_NOW);
            // Uses the default 14 here; a later setDisPlayDays call pushes a new count to this
            // wheel.
            mGetWheelView.setDisplayDays(disPlayDays);
            mLinearLayout.addView(mGetWheelView.getWheelView());
            titleTv.setText(com.common.utils.R.string.sSelectTime);
        }

        setContentView(view);
    }

    public void showDialog(SelectDialogCallback sdCallback){
        this.sdCallback = sdCallback;
        this.show();
    }

    @Override
    public void onClick(View view) {
        // The null check means a plain show() is harmless: clicks then do nothing. The dialog does
        // not dismiss itself here, so closing it is left to the callback.
        if (sdCallback != null){
            sdCallback.onClickCallback(view.getId());
        }
    }

    /**
     * Builds an unpadded string from the wheel. Day value -1 gives "now", -2 and -3 use today and
     * tomorrow, and any other value is a day offset from today. E.g. offset 2 at hour 9 minute 5
     * gives year-month-day, then the weekday for STYLE_DATE_WITHOUT_NOW (empty otherwise), then
     * 9:5.
     */
    public String getDateInfo(){
        String s = "";
        if (mGetWheelView.getDayy() == -1){
            s = "now";
        }else if(mGetWheelView.getDayy() == -2){
            Calendar c = new GregorianCalendar();
            c.add(Calendar.DATE, 0);
            s = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + (c.get(Calendar.DAY_OF_MONTH)) + "- "+mGetWheelView.getHour() + ":" + mGetWheelView.getMin();
        }else if(mGetWheelView.getDayy() == -3){
            Calendar c = new GregorianCalendar();
            c.add(Calendar.DATE, 1);
            s = c.get(Calendar.YEAR) + " " + (c.get(Calendar.MONTH) + 1) + " " + (c.get(Calendar.DAY_OF_MONTH)) + " " + mGetWheelView.getHour() + " " + mGetWheelView.getMin();
        }else {
            Calendar c = new GregorianCalendar();
            c.add(Calendar.DATE, mGetWheelView.getDayy());
            String week = "";
            if (style == STYLE_DATE_WITHOUT_NOW){

                week= sdfWeek.format(c.getTime());
            }
            s = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + (c.get(Calendar.DAY_OF_MONTH)) + " " + week + " " + mGetWheelView.getHour() + ":" + mGetWheelView.getMin();
        }
        return s;
    }
    /**
     * Returns 1 for the -1 choice instead of a timestamp. Otherwise it takes today plus the chosen
     * offset and sets hour and minute from the wheel; seconds and milliseconds stay those of the
     * current clock.
     */
    public long getDateTime(){
        long dateTime = 0l;
        if (mGetWheelView.getDayy() == -1){
            dateTime = 1l;
        }else {
            Calendar c = new GregorianCalendar();
            if(mGetWheelView.getDayy() == -2){
                c.add(Calendar.DATE, 0);
            }else if(mGetWheelView.getDayy() == -3){
                c.add(Calendar.DATE, 1);
            }else {
                c.add(Calendar.DATE, mGetWheelView.getDayy());
            }
            c.set(Calendar.HOUR_OF_DAY, mGetWheelView.getHour());
            c.set(Calendar.MINUTE, mGetWheelView.getMin());

            dateTime = c.getTimeInMillis();
        }
        return dateTime;
    }

    /**
     * Start of the chosen day with hour and minute set to zero; the -1 choice counts as today.
     */
    public long getDate(){
        Calendar c = new GregorianCalendar();
        if(mGetWheelView.getDayy() == -2 || mGetWheelView.getDayy() == -1){
            c.add(Calendar.DATE, 0);
        }else if(mGetWheelView.getDayy() == -3){
            c.add(Calendar.DATE, 1);
        }else {
            c.add(Calendar.DATE, mGetWheelView.getDayy());
        }
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /**
     * Joins hour and minute unpadded (9 and 5 give "9:5", which HH:mm reads as 09:05). The result
     * is therefore that clock time on the epoch day in the default time zone, in milliseconds.
     */
    public long getTime(){
        String timeText=mGetWheelView.getHour()+":"+mGetWheelView.getMin();
        SimpleDateFormat sdf   =   new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = sdf.parse(timeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Only valid for STYLE_PEOPLE and STYLE_PASSERGER, the styles that create wheel.
     */
    public String getPeopelInfo(){
        return wheel.getSelectedItemText();
    }

    public int getPeopleCount(){
        return wheel.getSeletedItem();
    }

    /**
     * Builds display text: the now label alone for -1. Otherwise it is a today or tomorrow label
     * or a formatted date, then four spaces and a zero-padded time, e.g. -2 at hour 9 minute 5
     * gives the today label followed by "    09:05".
     */
    public String getDateTextInfo(){
        String s = "";
        if (mGetWheelView.getDayy() == -1){
            s = context.getResources().getString(com.common.utils.R.string.sNow);
        }else {
            if(mGetWheelView.getDayy() == -2){
                s = getContext().getResources().getString(com.common.utils.R.string.sToday);
            }else if(mGetWheelView.getDayy() == -3){
                s = getContext().getResources().getString(com.common.utils.R.string.sTomorrow);
            }else {
                Calendar c = new GregorianCalendar();
                c.add(Calendar.DATE, mGetWheelView.getDayy());
                // STYLE_DATE shows dd-MM-yyyy, while STYLE_DATE_WITHOUT_NOW uses GetWheelView's
                // language-based formatter.
                SimpleDateFormat fromUser = new SimpleDateFormat("dd-MM-yyyy");
                if (style == STYLE_DATE_WITHOUT_NOW){
                    s = GetWheelView.foramteDateByLanguage(c.getTime());
                }else {
                    s = fromUser.format(c.getTime());
                }
            }
            min = mGetWheelView.getMin();
            hour = mGetWheelView.getHour();
            StringBuilder sb = new StringBuilder();
            String hourText = sb.append(pad(hour)).toString();
            StringBuilder sb1 = new StringBuilder();
            String minuteText = sb1.append(pad(min)).toString();
            s = s+"    "+hourText+":"+minuteText;
        }
        return s;
    }
    /**
     * Pads single digits to two characters: 7 gives "07", while 12 stays "12".
     */
    private static String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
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
		// Returning true claims the gesture on the root view, so the ACTION_UP reaches the dismiss
		// check.
		return true;
    }

    public interface SelectDialogCallback{
        void onClickCallback(int id);
    }

    /**
     * Fills the wheel with maxPeople integers, starting at 0 when the singular unit equals the
     * sChild string and at 1 otherwise. So with the default 6, children get 0..5 and the other
     * wheels get 1..6. The test compares against localised resource text, so the unit must come
     * from that same resource.
     */
    private MyWheelView addWheelView(MyWheelView wheel, String inScrollingUnit, String inOtherScrollingUnit) {

        Integer[] arrPeople = new Integer[maxPeople];
        for (int i = 0; i < arrPeople.length; i++) {
            if (i == 0){
                if (inScrollingUnit.equals(context.getResources().getString(com.common.utils.R.string.sChild))){
                    arrPeople[i] = i;
                }else {
                    arrPeople[i] = i + 1;
                }
            }else {
                if (inScrollingUnit.equals(context.getResources().getString(com.common.utils.R.string.sChild))){
                    arrPeople[i] = i;
                }else {
                    arrPeople[i] = i + 1;
                }
            }
        }

        wheel.setItems(Arrays.asList(arrPeople), inScrollingUnit, inOtherScrollingUnit);
        return wheel;
    }

    /**
     * adultWheel and childWheel exist only for STYLE_ADULT_CHILD, so these four getters need that
     * style.
     */
    public String getAdultInfo(){
        return adultWheel.getSelectedItemText();
    }

    public String getChildInfo(){
        return childWheel.getSelectedItemText();
    }

    public int getAdultCount(){
        return adultWheel.getSeletedItem();
    }

    public int getChildCount(){
        return childWheel.getSeletedItem();
    }

    /**
     * Single-wheel styles use only adultItem and ignore childItem; the date styles ignore both.
     */
    public void setCurrentItem(int adultItem,int childItem){
        if(style == STYLE_ADULT_CHILD){
            adultWheel.setCurrentItem(adultItem);
            childWheel.setCurrentItem(childItem);
        }else if(style == STYLE_PEOPLE || style == STYLE_PASSERGER){
            wheel.setCurrentItem(adultItem);
        }
    }

    /**
     * Repeats the window setup from initData so full width can be applied again; it too needs an
     * Activity context.
     */
    public void setWindow(Context context) {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);

    }

}
