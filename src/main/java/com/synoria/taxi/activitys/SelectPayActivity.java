/*
 * Lets the user pay for the item given by the "name" and "price" extras with Alipay or WeChat,
 * then returns RESULT_OK with a boolean "result" extra. The Alipay outcome arrives through its
 * callback; for WeChat, the flag set on tap makes onResume read the stored outcome from
 * SettingUtil and finish.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.billing.AlipayUtils;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

public class SelectPayActivity extends BaseActivity implements View.OnClickListener{
    private Context context = this;
	private String name;
	private float price;
	private TextView title,alipay,wechatpay;
	/**
	 * Set on every tap, so only the most recently chosen method decides whether onResume finishes.
	 */
	private boolean bWechatPay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay);
		getIntentData();
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		title.setText(getString(com.common.utils.R.string.sSelectPayment));
		alipay = (TextView) findViewById(R.id.alipay);
		wechatpay = (TextView) findViewById(R.id.wechatpay);
		clicklistener();
	}
	private void getIntentData() {
		Intent  intent=getIntent();
		name=intent.getStringExtra("name");
		// The price defaults to 0 when the extra is absent.
		price=intent.getFloatExtra("price", 0);
	}
	private void clicklistener() {
		alipay.setOnClickListener(this);
		wechatpay.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
        // Taps do nothing without a name, and only show a toast when there is no network.
        if(TextUtils.isEmpty(name))
            return;
        if(!Tools.isNetworkConnected()){
            Toast.makeText(context, getString(com.common.utils.R.string.sGPRSNetException), Toast.LENGTH_SHORT).show();
            return;
        }
		switch (v.getId()) {
		case R.id.wechatpay:
			bWechatPay = true;
			wechatpay(0.01f,name);
			break;
		case R.id.alipay:
			bWechatPay = false;
			// Whatever the outcome, the callback returns RESULT_OK with the boolean and finishes;
			// info is not used.
			AlipayUtils.alipayNoService(SelectPayActivity.this, name, price, new AlipayUtils.PayCallBack() {
				
				@Override
				public void callback(String info, boolean result) {
					Intent intent=new Intent();
					intent.putExtra("result",result);
					setResult(RESULT_OK,intent);
					finish();
					
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored result is read and immediately overwritten with "01", so a later resume
		// cannot see the same value again; only "0" is treated as success.
		if (bWechatPay) {
			DialogShowLogic.dimissDialog();
			String payResult = SettingUtil.getInstance().getWeChatPayResult();
			SettingUtil.getInstance().setWeChatPayResult("01");
			boolean result = false;
			if (payResult.equals("0")) {
				result = true;
			}
			Intent intent=new Intent();
			intent.putExtra("result", result);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	private void wechatpay(float fPrice, String name) {
	}
}
