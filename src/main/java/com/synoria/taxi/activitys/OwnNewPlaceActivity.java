/*
 * Lets the user claim ownership of an offline map place: a place picked through SearchActivity
 * arrives via the OwnPlaceLogic listener, the license number and postcode are typed in, and submit
 * sends them with the place's static data to the server. The static lookup runs as a Runnable on
 * SynoriaApplication.zorroHandler, which hands control back to mHandler with message 1. mHandler
 * makes the HTTP call, and its callbacks return the reply to it as message 2. A reply code of 1
 * opens OwnPlaceEditActivity, and what that screen returns is wrapped in a MyPoisBean and passed
 * back to this activity's caller before it closes.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.map.BaseActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.Identify;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.taxi.bean.MyPoisBean;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnNewPlaceActivity extends BaseActivity implements View.OnClickListener{
	private TextView titleTv,searchTv;
	private InfoBarItem item;
	private EditText licenseNumberEt,licensePostcodeEt;
	private StaticPOIInfo offlineInfo;
	/**
	 * Receives the place chosen in the search screen. item and address are only ever assigned
	 * together here, so a non-empty address at submit time means item is not null.
	 */
	private DataChangeListener mDataChangeListener = new DataChangeListener()
	{
		@Override
		public void onChange(Object obj)
		{
			item = (InfoBarItem)obj;
			address = item.m_strSimpleName;
			searchTv.setText(address);
		}
	};
	private String address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.trip.R.layout.activity_own_newplace);
		initView();
		// Registered for the activity's whole lifetime; onDestroy removes this same listener
		// instance from the same OwnPlaceLogic instance.
		OwnPlaceLogic.getInstance().addListener(mDataChangeListener);
		
	}
	
	private void initView() {
		licenseNumberEt = (EditText) findViewById(com.synoria.trip.R.id.edittext_license_number);
		licensePostcodeEt = (EditText) findViewById(com.synoria.trip.R.id.edittext_license_postcode);
		searchTv = (TextView) findViewById(com.synoria.trip.R.id.textview_search_map);
		searchTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.top_bar_title);
		titleTv.setText(R.string.sNewMyOwnPlace);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(com.synoria.trip.R.id.textview_submit).setOnClickListener(this);
		// Touching this layout hides the soft keyboard; returning false leaves the touch
		// unconsumed so it is still handled normally.
		findViewById(com.synoria.trip.R.id.ll).setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Tools.hideKeyBoard(OwnNewPlaceActivity.this);
				return false;
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case com.synoria.trip.R.id.textview_search_map:
			Tools.hideKeyBoard(this);
			// Sets the application-wide currState to 4 before the search screen opens; onDestroy
			// sets it back to 0.
			SynoriaApplication.currState = 4;
			Intent intent = new Intent(this,SearchActivity.class);
			startActivity(intent);
			break;
		case com.synoria.trip.R.id.textview_submit:
			// The typed values are kept in fields because mHandler reads them later, on message 1,
			// when it builds the request.
			licenseNumber = licenseNumberEt.getText().toString();
			licensePostcode = licensePostcodeEt.getText().toString();
			if(TextUtils.isEmpty(address)){
				Toast.makeText(this, "Address not null", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(licenseNumber)){
				Toast.makeText(this, "License Number not null", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(licensePostcode)){
				Toast.makeText(this, "License Postcode not null", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only offline places can be claimed: the item is rejected when its POI id counts as
			// online or when it carries a non-zero online POI id.
			if(Constant.IsOnlinePOI(item.m_nPoiId)||item.m_lOnlinePoiId!=0){
				Toast.makeText(this, "不能获取在线的poi", Toast.LENGTH_SHORT).show();
				return;
			}
			DialogShowLogic.showDialog(this, getString(R.string.sLoading),true); 

			// The static POI lookup runs on zorroHandler's thread, not the UI thread. Its result
			// is stored in offlineInfo, and message 1 hands the rest of the work back to mHandler.
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					offlineInfo = CTopWnd.GetStaticInfoByPoiID(item.m_nPoiId);
					mHandler.sendMessage(mHandler.obtainMessage(1));
					
				}
			});
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OwnPlaceLogic.getInstance().removeListener(mDataChangeListener);
		SynoriaApplication.currState = 0;
	}
	/**
	 * Created with no looper argument while the activity is built, so its messages are handled on
	 * that thread, where the toasts, dialogs and activity starts of the submit flow happen.
	 * Message 1 follows the static lookup, and message 2 carries the server reply, which is null
	 * on HTTP failure.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A null lookup result ends the flow with a failure toast, and no request is sent.
				if(offlineInfo!=null){
					HttpServicesImp.getInstance().amOfflinePoiOwner(offlineInfo.m_sStaticName, offlineInfo.m_nStaticLat, offlineInfo.m_nStaticLng, item.m_strSimpleName, licenseNumber, licensePostcode, 
							new HttpServicesImp.HttpRequestCallBack2() {
								
								@Override
								public void onSuccess(String json, boolean isSuccess) {
									mHandler.sendMessage(mHandler.obtainMessage(2, json));
								}
								
								@Override
								public void onFailure(HttpException arg0, String arg1) {
									mHandler.sendMessage(mHandler.obtainMessage(2,null));
								}
							});
				}
				else {
					DialogShowLogic.dimissDialog();
					Toast.makeText(OwnNewPlaceActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();;
				}
				break;
			case 2:
				String json = (String) msg.obj;
				DialogShowLogic.dimissDialog();
				// Code 22 shows the no-right message and code 1 opens the edit screen. Any other
				// code only closes the loading dialog, and unparsable JSON shows the failure
				// toast.
				if(json!=null){
					JSONObject obj;
					try {
						obj = new JSONObject(json);
						int code = obj.getInt("code");
						if(code==22){
							Toast.makeText(OwnNewPlaceActivity.this, getString(R.string.sNoRightToGetPlace), Toast.LENGTH_SHORT).show();;
						}else if(code==1){
							Intent intent = new Intent(OwnNewPlaceActivity.this,OwnPlaceEditActivity.class);
							// The edit screen receives the place id, names and coordinates, and
							// its result returns to onActivityResult under INTENT_CODE.
							intent.putExtra("bCreateNew", true);
							intent.putExtra("poiId", item.m_nPoiId);
							intent.putExtra("staticPoiName", offlineInfo.m_sStaticName);
							intent.putExtra("staticLng", offlineInfo.m_nStaticLng);
							intent.putExtra("staticLat", offlineInfo.m_nStaticLat);
							intent.putExtra("poiName", item.m_strSimpleName);
							
							startActivityForResult(intent, INTENT_CODE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(OwnNewPlaceActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
					}
					
				}else{
					DialogShowLogic.dimissDialog();
					Toast.makeText(OwnNewPlaceActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();;
				}
				break;
			default:
				break;
			}
		}
	};
	private String licenseNumber,licensePostcode;
	private int INTENT_CODE = 201;

	private final int DATA_CODE =1;
	private final int RESULT_CODE =2;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The bean is built whatever result code the edit screen returned. Summary and photo are
		// added only on RESULT_OK with data, and the caller always receives RESULT_OK with the
		// bean under "data".
		if(requestCode == INTENT_CODE){
			MyPoisBean myPoisBean = new MyPoisBean();
			myPoisBean.setPoiId(item.m_nPoiId);
			myPoisBean.setPoiName(item.m_strSimpleName);
			myPoisBean.setIdentify(new Identify(offlineInfo));
			
			if(resultCode==RESULT_OK&&data!=null){
				String summary = data.getStringExtra("summary");
				if(summary!=null)
					myPoisBean.setSummary(summary);
				PhotoInfo photoInfo = (PhotoInfo) data.getSerializableExtra("photo");
				myPoisBean.setPhoto(photoInfo);
			}
			Intent intent = new Intent();
			intent.putExtra("data", myPoisBean);
	    	setResult(RESULT_OK, intent);
			
			finish();
		}
	}
}
