package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.map.adapters.PickupHotelListAdapter;
import com.synoria.map.bean.PickupHotelBean;
import com.synoria.taxi.activitys.ChangeSingleInfoActivity;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.worldlist.cityinfo.ParseJson;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a pickup hotel for productCode. The choice goes back to the caller as
 * "PickupHotelBean" and "hotel" extras.
 */
public class PickupHotelListActivity  extends BaseActivity {

	private final String TAG ="PickupHotelListActivity";

	private PullToRefreshListView pullToRefreshListView;
	private View loadBar;
	private List<PickupHotelBean> mList;
	private String productCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_pickup_list);
		getIntentData();
		initView();
		initData();
	}

	private void initView() {
		loadBar = findViewById(R.id.progress_img);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		TextView tvTitle = (TextView) findViewById(R.id.top_bar_title);
		tvTitle.setText(R.string.sHotelPickUp);
		loadBar.setVisibility(View.VISIBLE);

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item positions run one ahead of mList, so position 1 is mList index 0.
				selectBean = mList.get(position - 1);
				Intent intent = new Intent();
				// "notListed" must match the id set in createLocalList. This entry opens a
				// free-text editor, and its reply comes back in onActivityResult under request
				// code 111.
				if(TextUtils.equals(selectBean.getId(),"notListed") ){
					intent.setClass(PickupHotelListActivity.this,ChangeSingleInfoActivity.class);
					intent.putExtra("content",content);
					intent.putExtra("title",getString(R.string.sHotelPickUp));
					startActivityForResult(intent,111);
				}else{
					intent.putExtra("PickupHotelBean", selectBean);
					intent.putExtra("hotel", selectBean.getName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	private PickupHotelBean selectBean;
	private void initData() {
		HttpServicesImp.getInstance().pickupHotels(productCode, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result,boolean isSuccess) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String response = jsonObject.optString("response");
					if (!TextUtils.isEmpty(response)) {
						response = ParseJson.jsonToArray(result, "\\\"langServices\\\"");
						JSONObject jsonObject2 = new JSONObject(new JSONObject(response).optString("response"));
						JSONArray data = jsonObject2.optJSONArray("data");
						if (data != null) {
							Gson gson = new Gson();
							mList = gson.fromJson(data.toString(), new TypeToken<List<PickupHotelBean>>() {
							}.getType());
						}
					}
				} catch (JSONException | JsonSyntaxException e) {
					e.printStackTrace();
				}
				Debuglog.i(TAG,result);
				// Fall back to the local choices when the server gave no hotels
				if (mList == null || mList.isEmpty()) {
					mList = new ArrayList<>();
					createLocalList();
				} else {
					pullToRefreshListView.setAdapter(new PickupHotelListAdapter(PickupHotelListActivity.this, mList));
				}
				loadBar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Debuglog.i(TAG,msg);
				Tools.showToast(R.string.sFailed);
				// On a network failure the screen closes without setting a result.
				finish();
			}
		});
	}

	private void getIntentData(){
		productCode = getIntent().getStringExtra("productCode");
	}

	/**
	 * Three fixed entries. The ids are what callers receive in the bean, and "notListed" is
	 * matched in the item click handler. This method also attaches the adapter for the fallback
	 * entries.
	 */
	private void createLocalList(){
		PickupHotelBean hotelBean = new PickupHotelBean();
		hotelBean.setName("I live locally / I'm staying with friends, relatives");
		hotelBean.setId("local");
		mList.add(hotelBean);

		PickupHotelBean hotelBean1 = new PickupHotelBean();
		hotelBean1.setName("My hotel is not yet booked");
		hotelBean1.setId("notBooked");
		mList.add(hotelBean1);

		PickupHotelBean hotelBean2 = new PickupHotelBean();
		hotelBean2.setName("My hotel is not listed");
		hotelBean2.setId("notListed");
		mList.add(hotelBean2);

		pullToRefreshListView.setAdapter(new PickupHotelListAdapter(this,mList));
	}
	private String content;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 matches startActivityForResult in the click handler. The typed text goes back as
		// "hotel" together with the "notListed" bean that was tapped.
		if(111 == requestCode && resultCode == RESULT_OK){
			Intent intent = new Intent();
			 content = data.getStringExtra("content");
			intent.putExtra("hotel", content);
			intent.putExtra("PickupHotelBean", selectBean);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
}
