/*
 * Shows the four public transport types as a checkable list and stores each choice in the route
 * plan settings through SettingUtil, keyed by Constant.PATHOPT_PUB_SAVE_NAME. A row tap flips the
 * saved value, updates selectedMaps, and posts the new state to CTopWnd.SetPathOption on
 * SynoriaApplication.zorroHandler. initValues records the four saved values when the screen opens.
 * Each way out (back button, back key, tapping the transparent view) rebuilds the same string and
 * sends the change broadcast only when it differs from initValues.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class TransportSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private ListView listView;
	private TransportAdapter mAdapter;
	public class HolderView {
		TextView nameTv = null;
		CheckBox checkBox = null;
	}
	/**
	 * Row labels. Index i here lines up with realValues[i] and with index i of the
	 * Constant.PATHOPT_PUB_* arrays, so all of them must keep the same order.
	 */
	private int[] strIds = new int[]{
			R.string.sTransportTrain,
			R.string.sTransportMetro,
			R.string.sTransportTram,
			R.string.sTransportBus
			};
	/**
	 * Value handed to CTopWnd.SetPathOption for the tapped row, picked by the same position as the
	 * label.
	 */
	private int[] realValues = new int[]{
		304,
		301,
		302,
		303
	};
	/**
	 * The four saved values joined as "v0,v1,v2,v3,", taken once in initView and compared against
	 * on each way out.
	 */
	private StringBuffer initValues;
	/**
	 * Positions whose box is checked. Key and value are both the position, so a repeated put
	 * changes nothing. getView fills it as rows bind, and onItemClick adds and removes entries.
	 */
	private Map<Integer, Integer> selectedMaps =new HashMap<Integer, Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.trip.R.layout.activity_transport_select);
		initView();
	}

	@Override
	public void onClickBack(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Rebuilt the same way as initValues. For example, saved values 0,1,0,0 give
			// "0,1,0,0,", and any single changed value makes the strings differ and triggers the
			// broadcast.
			StringBuffer sbuf = new StringBuffer();
			for(int i=0;i<4;i++){
				int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i], Constant.PATHOPT_PUB_DEFAULT[i]);
				sbuf.append(value+",");
			}
			if(!sbuf.toString().equals(initValues.toString())){
				Intent changeIntent = new Intent();
				changeIntent.setAction("com.action.public.transport.type.cahnge");			
				SynoriaApplication.getInstance().sendBroadcast(changeIntent);
			}
			finish();
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
			break;

		default:
			break;
		}
	}
	

	private void initView() {
		listView = (ListView)findViewById(com.synoria.trip.R.id.transport_listview);
		listView.setOnItemClickListener(this);
		mAdapter = new TransportAdapter();
		listView.setAdapter(mAdapter);
		findViewById(com.synoria.trip.R.id.view_transpaternt).setOnClickListener(this);	
		SetTitleText(R.string.sTransportSelect);
		initValues = new StringBuffer();
		for(int i=0;i<4;i++){
			int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i], Constant.PATHOPT_PUB_DEFAULT[i]);
			initValues.append(value+",");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the change broadcast and sets the slide animation, but leaves closing the screen
		// to super.onKeyDown.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			StringBuffer sbuf = new StringBuffer();
			for(int i=0;i<4;i++){
				int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i], Constant.PATHOPT_PUB_DEFAULT[i]);
				sbuf.append(value+",");
			}
			if(!sbuf.toString().equals(initValues.toString())){
				Intent changeIntent = new Intent();
				changeIntent.setAction("com.action.public.transport.type.cahnge");			
				SynoriaApplication.getInstance().sendBroadcast(changeIntent);
			}
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
		}
		return super.onKeyDown(keyCode, event);
	}

	class TransportAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return strIds.length;
		}

		@Override
		public Object getItem(int position) {
			return strIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// A view without a HolderView tag is inflated fresh and tagged; any other view reuses
			// its holder.
			if(null == convertView || null==convertView.getTag()){
				holderView = new HolderView();
				convertView = getLayoutInflater().inflate(com.synoria.trip.R.layout.dialog_list_view_item,null);
				holderView.nameTv = (TextView)convertView.findViewById(com.synoria.trip.R.id.name);
				holderView.checkBox = (CheckBox)convertView.findViewById(com.synoria.trip.R.id.check_box);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView)convertView.getTag();
			}
			holderView.nameTv.setText(strIds[position]);
			// The saved value is used as a column index into PATHOPT_PUB_ARRNAME for this row, and
			// the box is checked when that entry is nonzero. For example, a saved 1 reads
			// PATHOPT_PUB_ARRNAME[position][1].
			int pos = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[position], Constant.PATHOPT_PUB_DEFAULT[position]);
			if(Constant.PATHOPT_PUB_ARRNAME[position][pos]==0){
				holderView.checkBox.setChecked(false);
			}else{
				holderView.checkBox.setChecked(true);
				// Only adds entries; unchecking removes them in onItemClick.
				selectedMaps.put(position,position);
			}
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		 final HolderView holderView = (HolderView)view.getTag();		
		 if(selectedMaps.containsKey(position)){//delete	
			 // Keeps at least one type selected. With one entry left, the tap only shows a toast
			 // and nothing is saved or posted.
			 if(selectedMaps.size()<=1){
				 Tools.showToast(R.string.sTransportSelectTip);
				 return;
			 }
			 holderView.checkBox.setChecked(false);
			 // Unchecking saves 1 and checking saves 0. getView reads these values back as the
			 // column index.
			 SettingUtil.getInstance().saveRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[position], 1);
			 selectedMaps.remove(position);
		 }else{			
			 holderView.checkBox.setChecked(true);
			 SettingUtil.getInstance().saveRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[position], 0);
			 selectedMaps.put(position, position);
		 }
		 
		 // The runnable reads the checkbox when it runs on zorroHandler, after the box was set
		 // just above.
		 SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				boolean isChecked = holderView.checkBox.isChecked();
				CTopWnd.SetPathOption(5, realValues[position], isChecked?1:0);
			}
		}) ;
		// Rebinds every row from the saved settings so the list matches what was stored.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the transparent view acts like the back button: compare, broadcast on change,
		// then close with the slide animation.
		case com.synoria.trip.R.id.view_transpaternt:
			StringBuffer sbuf = new StringBuffer();
			for(int i=0;i<4;i++){
				int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i], Constant.PATHOPT_PUB_DEFAULT[i]);
				sbuf.append(value+",");
			}
			if(!sbuf.toString().equals(initValues.toString())){
				Intent changeIntent = new Intent();
				changeIntent.setAction("com.action.public.transport.type.cahnge");			
				SynoriaApplication.getInstance().sendBroadcast(changeIntent);
			}
			finish();
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving through onBackPressed also uses the slide-out animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
	}
	
	
}
