package com.synoria.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.ShoppingBean;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.trip.R;

import java.util.List;

/**
 * Shows a screen titled "The romantic capital", hides the top bar's map button, and closes when
 * the back button is tapped. Its handler updates a title from a message's String payload.
 */
public class CapitalActivity extends BaseActivity implements View.OnClickListener{

	private ListView listView;
	private TextView nearbyTitle;
	private List<ShoppingBean> mList;
	private CouponAdapter mAdapter;
	private final int INIT_DATA_LIST = 1;
	private final int SET_NEARBY_TITLE = 2;
	/**
	 * Only SET_NEARBY_TITLE is handled, and it expects msg.obj to be a String; every other code is
	 * ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				nearbyTitle.setText((String)msg.obj);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_view);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		TextView titleView = (TextView)findViewById(hei.permission.R.id.title);
		// The layout's shared top bar has a map button, which this screen hides.
		findViewById(com.common.utils.R.id.map_btn).setVisibility(View.GONE);
		titleView.setText("The romantic capital");
		
	}

	/**
	 * Only the back button is registered with this listener, and it finishes the activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener onItemclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View contentView, int position,long id) {
		}
	};
}
