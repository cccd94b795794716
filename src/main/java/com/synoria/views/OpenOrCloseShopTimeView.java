/*
 * Shows a shop's opening hours in two alternate panels: a collapsed one with today's status and
 * time ranges, and an expanded one that lists all seven days starting from today. setOpenCloseTime
 * parses a JSON string into recordMap, with 0 meaning Monday, and then calls showShopTime to fill
 * the text views from that map. The isOpen flag records which panel is visible. The whole-view
 * click listener, onClick and showShopTime each change the visibility and isOpen together. Day
 * names come from getWeekValue, which uses Calendar's Sunday-first numbering.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示 店铺营业信息
 *
 */
public class OpenOrCloseShopTimeView extends LinearLayout implements
		View.OnClickListener {
	private Context mContext;
	private View openLayout;
	private View closeLayout;
	/**
	 * True while the expanded weekly panel is shown; it starts false, so the first showShopTime
	 * call shows the collapsed summary.
	 */
	private boolean isOpen;

	private TextView openStatuTv;
	private TextView closeStatuTv;
	private TextView closeValue;
    private TextView week1Tv, week2Tv, week3Tv, week4Tv, week5Tv, week6Tv, week7Tv;
    private TextView openTime1Tv,openTime2Tv,openTime3Tv,openTime4Tv,openTime5Tv,openTime6Tv,openTime7Tv;
	/**
	 * Keyed 0 (Monday) to 6 (Sunday) by position in the parsed array; a missing key or a null
	 * value makes that day show as closed.
	 */
	private Map<Integer, List<OpenOrCloseBean>> recordMap = new LinkedTreeMap<Integer, List<OpenOrCloseBean>>();

	public OpenOrCloseShopTimeView(Context context) {
		super(context);
		// mContext must be set before initView, because inflation and the later string lookups
		// read it.
		mContext = context;
		initView();
	}

	public OpenOrCloseShopTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}


	private void initView() {

		// Inflated without a parent, so the layout's own root parameters are not applied; the
		// addView below supplies MATCH_PARENT for both dimensions.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.open_close_shop_time_view, null);
        week1Tv =  (TextView)view.findViewById(R.id.textview_week1);
        week2Tv =  (TextView)view.findViewById(R.id.textview_week2);
        week3Tv =  (TextView)view.findViewById(R.id.textview_week3);
        week4Tv =  (TextView)view.findViewById(R.id.textview_week4);
        week5Tv =  (TextView)view.findViewById(R.id.textview_week5);
        week6Tv =  (TextView)view.findViewById(R.id.textview_week6);
        week7Tv =  (TextView)view.findViewById(R.id.textview_week7);
        openTime1Tv =  (TextView)view.findViewById(R.id.textview_week1_value);
        openTime2Tv =  (TextView)view.findViewById(R.id.textview_week2_value);
        openTime3Tv =  (TextView)view.findViewById(R.id.textview_week3_value);
        openTime4Tv =  (TextView)view.findViewById(R.id.textview_week4_value);
        openTime5Tv =  (TextView)view.findViewById(R.id.textview_week5_value);
        openTime6Tv =  (TextView)view.findViewById(R.id.textview_week6_value);
        openTime7Tv =  (TextView)view.findViewById(R.id.textview_week7_value);
		openStatuTv = (TextView) view.findViewById(R.id.textview_open_stuta);
		closeStatuTv = (TextView) view.findViewById(R.id.textview_close_stuta);
        closeValue = (TextView) view.findViewById(R.id.textview_close_value);

		openLayout = view.findViewById(R.id.layout_open);
		openLayout.setOnClickListener(this);

		closeLayout = view.findViewById(R.id.layout_close);
		closeLayout.setOnClickListener(this);

		view.findViewById(R.id.imageview_close).setOnClickListener(this);
		view.findViewById(R.id.imageview_show).setOnClickListener(this);
		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		// Visibility is switched from the current isOpen value first and the flag is inverted
		// afterwards, keeping it in step with onClick and showShopTime.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOpen)
				{
					openLayout.setVisibility(View.GONE);
	                closeLayout.setVisibility(View.VISIBLE);
				}
				else {
					openLayout.setVisibility(View.VISIBLE);
					closeLayout.setVisibility(View.GONE);
				}
				isOpen = !isOpen;
			}
		});
	}



	/**
	 * 设置数据
	 * 
	 * @param jsonStr
	 */
	public void setOpenCloseTime(String jsonStr) {
		try {
			// Cleared first, so no day from an earlier call survives; if the string is not valid
			// JSON the exception skips showShopTime, leaving the map empty and the views with
			// their old text.
			recordMap.clear();

			// Expected shape is {"shop":[{"time":[{"open":n,"close":n},...]},...]}; a missing
			// "open" or "close" reads as 0 through optInt.
			JSONArray jsonArrs = new JSONObject(jsonStr).optJSONArray("shop");
			if (jsonArrs != null && jsonArrs.length() > 0) {
				int len = jsonArrs.length();
				for (int i = 0; i < len; i++) {
					JSONArray indexArrs = jsonArrs.optJSONObject(i).optJSONArray("time");
					if (indexArrs != null && indexArrs.length() > 0) {
						List<OpenOrCloseBean> closeBeanList = new ArrayList<OpenOrCloseBean>();
						int indexLen = indexArrs.length();
						for (int j = 0; j < indexLen; j++) {
							JSONObject timeObj = indexArrs.optJSONObject(j);
							OpenOrCloseBean bean = new OpenOrCloseBean();
							bean.close = timeObj.optInt("close");
							bean.open = timeObj.optInt("open");
							closeBeanList.add(bean);
						}
						// An entry with no "time" array or an empty one is stored as null, and a
						// day past the array's end has no key; showShopTime shows both as closed.
						recordMap.put(i,closeBeanList);
					}
					else{
						recordMap.put(i,null);
					}
				}
			}
			showShopTime();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * 显示店铺时间
	 */
	private void showShopTime() {
		// Re-applies the panel that matches isOpen, so new data does not change which panel is
		// shown.
		if (isOpen) {
			openLayout.setVisibility(VISIBLE);
			closeLayout.setVisibility(GONE);
		} else {
			openLayout.setVisibility(GONE);
			closeLayout.setVisibility(VISIBLE);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar numbers days 1 (Sunday) to 7, so intWeek runs 0 (Sunday) to 6; (intWeek + 6) %
		// 7 turns Sunday 0 into 6 and Monday 1 into 0.
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
		// 数据中第0项为周一，第6项为周日
		List<OpenOrCloseBean> curList = recordMap.get((intWeek + 6) % 7);
		if (curList == null || curList.size() == 0) {
			closeValue.setText("");
			closeStatuTv.setText(com.common.utils.R.string.sCloseToday);
			openStatuTv.setText(com.common.utils.R.string.sCloseToday);
		}else {
            closeStatuTv.setText(mContext.getString(com.common.utils.R.string.sOpenToday)+":");
            // Cleared before appending so repeated calls replace the text; each of today's ranges
            // goes on its own line.
            closeValue.setText("");
            openStatuTv.setText(com.common.utils.R.string.sOpenToday);
			for (int i = 0;i<curList.size();i++){
                closeValue.append(showCloseOrOpenTime(curList.get(i)));
                if(i!=curList.size()-1){
                    closeValue.append("\n");
                }
            }

		}

        // Rows start at today and wrap: record % 7 picks the Sunday-first name and (record + 6) %
        // 7 the data key. On Wednesday (3), row 0 shows Wednesday with key 2, and row 4 has record
        // 7, showing Sunday with key 6.
        int record = intWeek;
        int i = 0;
        for (; i < 7; i++) {
            List<OpenOrCloseBean> list = recordMap.get((record + 6)%7);
            getWeekTv(i).setText(getWeekValue(record % 7));
            if (list != null && list.size() > 0){
                getOpenTimeTv(i).setText("");
                for (int j = 0;j<list.size();j++){
                    OpenOrCloseBean bean = list.get(j);
                    getOpenTimeTv(i).append(showCloseOrOpenTime(list.get(j)));
                    if(j!=list.size()-1){
                        getOpenTimeTv(i).append("\n");
                    }
                }
            }
            else{
                getOpenTimeTv(i).setText(com.common.utils.R.string.sClosed);
            }

            record++;
        }
	}

    /**
     * Joins the open and close values, each formatted by DateUtils.getHourStr, with '-'; a null
     * bean yields the closed text.
     */
    private String showCloseOrOpenTime(OpenOrCloseBean bean){
        if(bean == null){
            return mContext.getString(com.common.utils.R.string.sClosed);
        }else{
            return DateUtils.getHourStr(bean.open) + "-" +
                    DateUtils.getHourStr(bean.close);
        }
    }

    /**
     * 获取显示的星期字符串
     * @param weekList
     * @return
     */
	private String getDisplayWeeks(List<Integer> weekList){
		// Compresses ascending Sunday-first indexes into ranges, e.g. [1,2,3,5]: Monday, nothing
		// at 2, -Wednesday at 3 since 5 breaks the run, then , Friday. An empty list returns an
		// empty string.
		String str = "";
		for (int i = 0; i < weekList.size(); i++) {
			int value = weekList.get(i);
			if(i == 0){
				str += getWeekValue(value);
			}else{
				int preValue = weekList.get(i-1);
				if(preValue == value -1){
					if(i == weekList.size()-1){
						str += "-" + getWeekValue(value);
					}else{
						int nextValue = weekList.get(i+1);
						if(nextValue != value + 1){
							str += "-" + getWeekValue(value);
						}
					}
				}else{
					str += ", "+ getWeekValue(value);
				}

			}

		}
		return str;
	}

	/**
	 * Indexes outside 0 to 6 return an empty string before the language check.
	 */
	private String getWeekValue(int index) {
		String weekValue = "";
		switch (index) {
		case 0:
			weekValue = mContext.getString(com.common.utils.R.string.sSunday);
			break;
		case 1:
			weekValue = mContext.getString(com.common.utils.R.string.sMonday);
			break;
		case 2:
			weekValue = mContext.getString(com.common.utils.R.string.sTuesday);
			break;
		case 3:
			weekValue = mContext.getString(com.common.utils.R.string.sWednesday);
			break;
		case 4:
			weekValue = mContext.getString(com.common.utils.R.string.sThursday);
			break;
		case 5:
			weekValue = mContext.getString(com.common.utils.R.string.sFriday);
			break;
		case 6:
			weekValue = mContext.getString(com.common.utils.R.string.sSaturday);
			break;
		default:
			return "";
		}
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
		// For language codes 8 and 10 the name is cut to three characters plus '.'; a shorter name
		// makes substring throw, and the catch keeps the full name.
		if (nLan == 10||nLan == 8) {
			try {
				weekValue = weekValue.substring(0, 3) + ".";
			} catch (Exception e) {
			}
		}
		return weekValue;
	}

	/**
	 * Row 0 is today in the weekly list; any index outside 0 to 6 falls back to the first row, as
	 * getOpenTimeTv does.
	 */
	public TextView getWeekTv(int i){
        TextView tv;
        switch (i){
            case 0:
                tv = week1Tv;
                break;
            case 1:
                tv = week2Tv;
                break;
            case 2:
                tv = week3Tv;
                break;
            case 3:
                tv = week4Tv;
                break;
            case 4:
                tv = week5Tv;
                break;
            case 5:
                tv = week6Tv;
                break;
            case 6:
                tv = week7Tv;
                break;
            default:
                tv = week1Tv;
                break;
        }
        return tv;
    }

    public TextView getOpenTimeTv(int i){
        TextView tv;
        switch (i){
            case 0:
                tv = openTime1Tv;
                break;
            case 1:
                tv = openTime2Tv;
                break;
            case 2:
                tv = openTime3Tv;
                break;
            case 3:
                tv = openTime4Tv;
                break;
            case 4:
                tv = openTime5Tv;
                break;
            case 5:
                tv = openTime6Tv;
                break;
            case 6:
                tv = openTime7Tv;
                break;
            default:
                tv = openTime1Tv;
                break;
        }
        return tv;
    }
	
	@Override
	public void onClick(View v) {
		// Each direction has two triggers, a panel and an icon; isOpen is set with the visibility
		// so a later showShopTime keeps the chosen panel.
		switch (v.getId()) {
		case R.id.layout_close:
		case R.id.imageview_close://點擊的是展開的圖片
			isOpen = true;
			openLayout.setVisibility(VISIBLE);
			closeLayout.setVisibility(GONE);
			break;
		case R.id.layout_open:
		case R.id.imageview_show:
			isOpen = false;
			openLayout.setVisibility(GONE);
			closeLayout.setVisibility(VISIBLE);
			break;
		default:
			break;
		}

	}

}
