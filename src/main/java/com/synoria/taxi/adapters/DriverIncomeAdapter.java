/*
 * Shows driver income records in reverse list order: position 0 shows the last element. Each row
 * shows a formatted date, an income or expense label, and a signed amount with a price unit whose
 * colour comes from the theme. The context must be an Activity, because fillView casts it to one
 * to read the theme.
 */
package com.synoria.taxi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.trip.R;
import com.synoria.utils.UnitConvert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DriverIncomeAdapter extends BaseAdapter {
	private List<DriverIncomeBean> driverIncomeBeans;
	private LayoutInflater inflater;
	private Context context;
	public DriverIncomeAdapter(List<DriverIncomeBean> list, Context context) {
		super();
		this.driverIncomeBeans = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		// A null list shows no rows; the other methods do not check for null.
		return driverIncomeBeans==null?0:driverIncomeBeans.size();
	}

	@Override
	public Object getItem(int i) {
		
		// Reverses positions: with 5 records, position 0 maps to index 4 and position 4 maps to
		// index 0. getItemId and getView apply the same mapping.
		return driverIncomeBeans.get(driverIncomeBeans.size()-i-1);
	}

	@Override
	public long getItemId(int i) {
		
		return driverIncomeBeans.size()-i-1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// A recycled view without a holder tag is inflated again, because reading the tag would
		// otherwise give null.
		if (convertView == null || convertView.getTag() == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_driver_income_layout, null,false);
			viewHolder.showDate = (TextView) convertView.findViewById(R.id.driver_income_date);
			viewHolder.showTrades = (TextView) convertView.findViewById(R.id.txtStyle);
			viewHolder.showMoney = (TextView) convertView.findViewById(R.id.driver_income_money);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.fillView(driverIncomeBeans.get(driverIncomeBeans.size() - position - 1));
		
		return convertView;
	}
	class ViewHolder{
		public TextView showDate, showTrades, showMoney;

		public void fillView(DriverIncomeBean bean){
			long time=bean.getCreateTime();
			// The time is read as epoch milliseconds and shown as day.month.year with 24-hour time
			// in the device's default time zone.
			SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			Date date=new Date(time);
			String strDate=sdf.format(date);
			showDate.setText(strDate);

			int type = bean.getType();
			String trades = null;
			String moneyText = null;
			// A theme typed array is obtained for every row and recycled at the end of fillView.
			// The amount colour is read at a fixed index, with black as the fallback.
			TypedArray ta = ThemeChangeLogic.getViewTyped((Activity)context);
			if (type == DriverIncomeBean.STYLE_INCOME) {
				trades = context.getResources().getString(com.common.utils.R.string.sPaymentReceived);
				moneyText = " + " + bean.getValue() + " " + UnitConvert.getPriceUnit(2);
				showMoney.setTextColor(ta.getColor(98, Color.BLACK));
			}else if(type == DriverIncomeBean.STYLE_EXPENDITURE){
				trades = context.getResources().getString(com.common.utils.R.string.sExpended);
				moneyText = " - " + bean.getValue() + " " + UnitConvert.getPriceUnit(2);
				showMoney.setTextColor(ta.getColor(23, Color.BLACK));
			}
			// For a type that is neither income nor expense, both texts are set to null and the
			// colour is left as it was on the recycled view.
			showMoney.setText(moneyText);
			showTrades.setText(trades);
			ta.recycle();
		}
	}
	
	
}
