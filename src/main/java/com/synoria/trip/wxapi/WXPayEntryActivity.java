/*
 * Receives WeChat SDK payment results and reports them through PayResultLogic.back.payResult. A
 * success code is confirmed with queryTradeStatus before 3 is reported; every other outcome, and a
 * failed query, reports 4 at once. The activity finishes right after dispatch, before the query
 * replies.
 */
package com.synoria.trip.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.logic.PayResultLogic;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    private TextView pay_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);
		
		api = WXAPIFactory.createWXAPI(this, "asdfazsdfadsfadfs");
    	pay_result  = (TextView)findViewById(R.id.pay_result);
        // Passes the launching intent to the SDK, which calls onResp on this activity.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Debuglog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: WeChat pay response
		if(resp.getType()==5){
			String result;	
			// errCode is compared as text: "0" succeeds, "-2" is a cancel, and "-1" or any other
			// value counts as a failure.
			String errCodeStr=String.valueOf(resp.errCode);	
			if(errCodeStr.equals("0")){
				result = getString(R.string.sPaymentSucceed);
				// The order id comes from PayResultLogic.order turned into text and parsed, so a
				// non-numeric value throws NumberFormatException here.
				HttpServicesImp.getInstance().queryTradeStatus(SettingUtil.getInstance().getUserId(),Long.parseLong(PayResultLogic.order+""), new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (isSuccess) {
							// The first argument is always 4; the second is 3 only when the server
							// confirms the trade.
							PayResultLogic.back.payResult(4, 3);
						}else {
							PayResultLogic.back.payResult(4, 4);
						}
					}
					
					@Override
					public void onFailure(HttpException exception, String result) {
						PayResultLogic.back.payResult(4, 4);
					}
				});
			}else if(errCodeStr.equals("-1")){
				PayResultLogic.back.payResult(4, 4);
				result = getString(R.string.sPaymentFail);
			}else if(errCodeStr.equals("-2")){
				PayResultLogic.back.payResult(4, 4);
				result = getString(R.string.sPaymentCancel);
			}else{
				PayResultLogic.back.payResult(4, 4);
				result = getString(R.string.sPaymentFail);
			}
			
			// Responses of any other type leave the activity open.
			WXPayEntryActivity.this.finish();
		}
	}
}
