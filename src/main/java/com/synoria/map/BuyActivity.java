/*
 * Shows an expiry date and a list of prices, and starts a payment screen when a price row is
 * tapped. initData shows a progress dialog and, on a worker thread, calls
 * Utils.updateLocalExpires. It parses the reply: the "data" entry with optionType 0 gives endTime,
 * and "priceData" gives priceDataList through Gson. The worker then posts a message to mHandler,
 * which updates the views on the main thread and dismisses the dialog. endTime and priceDataList
 * are shared between the two threads, and each is written before its message is sent. After a
 * successful payment, onActivityResult calls Utils.updateServerExpires the same way and refreshes
 * only the date.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.MapPriceAdapter;
import com.synoria.map.bean.PriceDataBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.SelectPayActivity;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView endDateValueTv;
	private ListView buyPriceListView;
	private View noResultView;
	private View endDateView;
	private MapPriceAdapter priceAdapter;
	private List<PriceDataBean> priceDataList;
	private long endTime;
	private final int SET_END_DATE = 1;
	private final int SET_PRICE_LIST = 2;
	private final int RESET_PRICE_LIST = 3;
	/**
	 * Created while the activity is constructed on the main thread, so this Handler runs its
	 * messages there; the worker threads only write fields and send message codes.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_END_DATE:
				endDateValueTv.setText(DateUtils.longToStr(endTime, DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
				break;
			// A non-empty list shows the date row and the list; a null or empty list shows the
			// no-result view instead, whose retry button calls initData again. The dialog is
			// dismissed in both cases.
			case SET_PRICE_LIST:
				if(priceDataList != null && priceDataList.size() > 0){
					endDateView.setVisibility(View.VISIBLE);
					buyPriceListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
					priceAdapter.setDatas(priceDataList);
				}else{
					endDateView.setVisibility(View.GONE);
					buyPriceListView.setVisibility(View.GONE);
					noResultView.setVisibility(View.VISIBLE);
				}
				DialogShowLogic.dimissDialog();
				break;
			// Refreshes only the date after a payment; the price list already shown is kept.
			case RESET_PRICE_LIST:
				endDateValueTv.setText(DateUtils.longToStr(endTime, DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
				DialogShowLogic.dimissDialog();
				break;
			default:
				break;
			}
		}
	};
	private final int REQUEST_CODE_BUY_MAP = 100001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		SetTitleText(com.common.utils.R.string.sBuy);
		initView();
		initData();
	}
	private void initView(){
		endDateValueTv = (TextView) findViewById(R.id.end_date_value);
		buyPriceListView = (ListView) findViewById(R.id.list_view);
		noResultView = findViewById(com.common.utils.R.id.no_result_view);
		endDateView = findViewById(R.id.end_date_view);
		View retryView = findViewById(R.id.retry_btn);
		retryView.setOnClickListener(this);
		priceAdapter = new MapPriceAdapter(this);
		buyPriceListView.setAdapter(priceAdapter);
		buyPriceListView.setOnItemClickListener(this);
	}
	private void initData(){
		DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sProcessing), true);
		ArrayList<String> localExpires = new ArrayList<String>();
		// Each entry is a colon-joined triple of an option type and two numbers, for example
		// "0:1454083200000:30".
		localExpires.add(0+":"+1454083200000l+":"+30);
		localExpires.add(1+":"+1454083200000l+":"+30);
		new Thread(new Runnable() {
			public void run() {
				String result = Utils.updateLocalExpires(BuyActivity.this, SynoriaApplication.m_topWnd, Tools.getIemi(), "com.synoria", 11, localExpires, 301003);
				// An empty reply still sends SET_PRICE_LIST, so on a first load priceDataList is
				// null and the no-result view appears.
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObj = new JSONObject(result);
						JSONArray endDateArr = jsonObj.optJSONArray("data");
						if(endDateArr != null && endDateArr.length() > 0){
							int endLen = endDateArr.length();
							for(int i = 0; i < endLen; i++){
								JSONObject obj = endDateArr.optJSONObject(i);
								int optionType = obj.optInt("optionType");
								// Only the first entry with optionType 0 sets endTime; the loop
								// stops there, so later matches are ignored.
								if(optionType == 0){
									endTime = obj.optLong("expiretime");
									mHandler.sendEmptyMessage(SET_END_DATE);
									break;
								}
							}
						}
						JSONArray priceDataArr = jsonObj.optJSONArray("priceData");
						if(priceDataArr != null && priceDataArr.length() > 0){
							Gson gson = new Gson();
							// The TypeToken carries the generic List<PriceDataBean> type, so Gson
							// can map each array element to a bean.
							priceDataList = gson.fromJson(priceDataArr.toString(), new TypeToken<List<PriceDataBean>>(){}.getType());
							mHandler.sendEmptyMessage(SET_PRICE_LIST);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					mHandler.sendEmptyMessage(SET_PRICE_LIST);
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the progress dialog whenever the activity leaves the foreground, such as when
		// the payment screen opens.
		DialogShowLogic.dimissDialog();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the payment request started in onItemClick counts, and only when it returns
		// RESULT_OK with a true "result" extra.
		if(requestCode == REQUEST_CODE_BUY_MAP && resultCode == RESULT_OK){
			boolean isPaySuccess = data.getBooleanExtra("result", false);
			if(isPaySuccess){
				DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sProcessing), true);
				new Thread(new Runnable() {
					public void run() {
						String result = Utils.updateServerExpires(BuyActivity.this, SynoriaApplication.m_topWnd, Tools.getIemi(), "com.synoria", 0, 60);
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject jsonObj = new JSONObject(result);
								int eType = jsonObj.optInt("eType");
								// Only eType 1 goes on to read the dates; any other value just
								// dismisses the dialog.
								if(eType == 1){
									// get throws JSONException when "data" is missing; that
									// exception is caught below.
									JSONArray arrayExpires = (JSONArray)jsonObj.get("data");
									if(arrayExpires != null && arrayExpires.length() > 0){
										int expLen = arrayExpires.length();
										for(int i = 0; i < expLen; i++){
											JSONObject itemObj = arrayExpires.optJSONObject(i);
											int optionType = itemObj.optInt("optionType");
											if(optionType == 0){
												endTime = itemObj.optLong("expiretime");
												break;
											}
										}
										// Sent even when no entry has optionType 0, in which case
										// the previous endTime is shown again.
										mHandler.sendEmptyMessage(RESET_PRICE_LIST);
									}else{
										DialogShowLogic.dimissDialog();
									}
								}else{
									DialogShowLogic.dimissDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							DialogShowLogic.dimissDialog();
						}
					}
				}).start();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry_btn:
			initData();
			break;

		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		PriceDataBean item = priceAdapter.getItem(position);
		Intent intent = new Intent(this, SelectPayActivity.class);
		// The payment screen gets a fixed price of 0.01 and the name "map"; REQUEST_CODE_BUY_MAP
		// lets onActivityResult recognise its reply.
		intent.putExtra("price", 0.01f);
		intent.putExtra("name", "map");
		startActivityForResult(intent, REQUEST_CODE_BUY_MAP);
	}
}
