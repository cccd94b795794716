/*
 * Shows the user's bound payment modes and offers entries to bind an orangepay account or a Visa,
 * Mastercard or Amex card. Outside select mode, the list is rebuilt on every onResume from
 * PaymentOperDb records plus three fixed rows (styles 4, 3 and 5), and tapping a stored card or
 * account opens CreditCardInfoActivity. With the "isSelect" extra, which PaymentModeSelectActivity
 * sends, the list is never set up, and each bind screen is started for a result that is passed
 * back to the caller. Each bind entry sends a fixed style extra: 8 for orangepay, and 6, 9 and 10
 * for the three card kinds.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.taxi.adapters.PaymentModeAdapter;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.views.CustomListView;
import com.synoria.views.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class PaymentModeSettingActivity extends SwipeBackActivity implements View.OnClickListener{

	private PaymentModeAdapter adapter;
	private CustomListView mListView;
	private Context mContext;
	private LinearLayout mLinearLayout;
	private List<DefaultPaymentModeBean> datas;
	private List<OrangePayBean> paymentList;
	private List<CreditCardBean> payment2List;
	/**
	 * Request code for the bind screens, matched in onActivityResult.
	 */
	private final int PAYMENT_CODE= 201;
	private boolean isSelect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_paymentmode_setting);
		// Must be read before initView, which decides from it whether to wire up the list.
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		initView();
	}



	private void initView() {
		mContext = PaymentModeSettingActivity.this;
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sPaymentMode);
		mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayoutId);
		// In select mode mListView is never looked up, so initBindPaymentStyle must not run then;
		// onResume keeps this rule.
		if (!isSelect){
			mListView = (CustomListView) findViewById(R.id.mListView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position,
										long itemId) {
					// The clicked position is used directly as an index into datas, which is
					// filled in the same order as the adapter's rows.
					DefaultPaymentModeBean bean = datas.get(position);
					int style = bean.getStyle();
					// The fixed rows (styles 3, 4, 5) have no account details to show, so taps on
					// them are ignored.
					if (style == 3 || style == 4 || style == 5){
						return;
					}
					Intent intent = new Intent(PaymentModeSettingActivity.this, CreditCardInfoActivity.class);
					intent.putExtra("number",bean.getAccountNumber());
					intent.putExtra("style",style);
					startActivity(intent);

				}
			});
			// The list container is shown only outside select mode.
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.layout_orange_pay).setOnClickListener(this);
		// The PayPal entry is hidden, so only the orangepay and card entries can be tapped.
		findViewById(R.id.layout_paypal).setVisibility(View.GONE);
		findViewById(R.id.layout_visacard).setOnClickListener(this);
		findViewById(R.id.layout_mastercard).setOnClickListener(this);
		findViewById(R.id.layout_amex).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()){
			case com.common.utils.R.id.btnBack:
				finish();
				break;
			case R.id.layout_orange_pay:
				intent = new Intent(mContext, OrangePayBindActivity.class);
				intent.putExtra("style", 8);
				// In select mode the bind screen is started for a result so that the bound mode
				// can be passed back; otherwise it just opens.
				if (isSelect){
					intent.putExtra("isSelect", isSelect);
					startActivityForResult(intent, PAYMENT_CODE);
				}else {
					startActivity(intent);
				}
				break;
			case R.id.layout_paypal:
				intent = new Intent(mContext, OrangePayBindActivity.class);
				intent.putExtra("style",5);
				if (isSelect){
					intent.putExtra("isSelect", isSelect);
					startActivityForResult(intent, PAYMENT_CODE);
				}else {
					startActivity(intent);
				}

				break;
			case R.id.layout_visacard:
				intent = new Intent(mContext, CreditCardBindActivity.class);
				intent.putExtra("style",6);
				if (isSelect){
					intent.putExtra("isSelect", isSelect);
					startActivityForResult(intent, PAYMENT_CODE);
				}else {
					startActivity(intent);
				}
				break;
			case R.id.layout_mastercard:
				intent = new Intent(mContext, CreditCardBindActivity.class);
				intent.putExtra("style",9);
				if (isSelect){
					intent.putExtra("isSelect", isSelect);
					startActivityForResult(intent, PAYMENT_CODE);
				}else {
					startActivity(intent);
				}
				break;
			case R.id.layout_amex:
				intent = new Intent(mContext, CreditCardBindActivity.class);
				intent.putExtra("style",10);
				if (isSelect){
					intent.putExtra("isSelect", isSelect);
					startActivityForResult(intent, PAYMENT_CODE);
				}else {
					startActivity(intent);
				}
				break;
		}
	}



	/**
	 * Builds the rows as PaymentModeSelectActivity does, but with no balance row and with the
	 * fixed rows always included: cards, then orangepay accounts, then styles 4, 3 and 5.
	 */
	private void initBindPaymentStyle() {
		long userId = SettingUtil.getInstance().getUserId();
		datas = new ArrayList<>();
		paymentList = PaymentOperDb.getInstance().getAllPayment(userId);
		payment2List = PaymentOperDb.getInstance().getAllPayment2(userId);
		if (payment2List != null){
			for (int i = 0; i < payment2List.size(); i++) {
				CreditCardBean cardBean = payment2List.get(i);
				DefaultPaymentModeBean dbean = new DefaultPaymentModeBean();
				dbean.setAccountNumber(cardBean.getCardNum());
				dbean.setStyle(cardBean.getStyle());//信用卡
				dbean.setUserId(userId);
				dbean.setAccuontId(cardBean.getId());
				datas.add(dbean);
			}
		}
		if (paymentList != null){
			for (int i = 0; i < paymentList.size(); i++) {
				OrangePayBean gBean = paymentList.get(i);
				DefaultPaymentModeBean dbean = new DefaultPaymentModeBean();
				dbean.setAccountNumber(gBean.getAccountNumber());
				dbean.setStyle(gBean.getStyle());//orangepay
				dbean.setUserId(userId);
				dbean.setAccuontId(gBean.getId());
				datas.add(dbean);
			}
		}
		DefaultPaymentModeBean wechatb = new DefaultPaymentModeBean();
		wechatb.setStyle(4);
		wechatb.setUserId(userId);
		wechatb.setId(0);
		wechatb.setAccuontId(0L);
		wechatb.setAccountNumber("");
		datas.add(wechatb);
		DefaultPaymentModeBean ali =  new DefaultPaymentModeBean();
		ali.setStyle(3);
		ali.setUserId(userId);
		ali.setId(0);
		ali.setAccuontId(0L);
		ali.setAccountNumber("");
		datas.add(ali);
		DefaultPaymentModeBean paypalBean = new DefaultPaymentModeBean();
		paypalBean.setStyle(5);
		paypalBean.setUserId(userId);
		paypalBean.setId(0);
		paypalBean.setAccuontId(0L);
		paypalBean.setAccountNumber("");
		datas.add(paypalBean);
		
		// A new adapter is made on each resume, so modes bound on a bind screen appear when the
		// user returns here.
		adapter = new PaymentModeAdapter(this, datas);
		mListView.setAdapter(adapter);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded because mListView is only set outside select mode.
		if (!isSelect){
			initBindPaymentStyle();
		}

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PAYMENT_CODE && resultCode == RESULT_OK){
			// Passing on RESULT_OK and finishing closes this screen too, so the bind screen's
			// intent reaches PaymentModeSelectActivity, which relays it as code 300.
			setResult(resultCode, data);
			finish();
		}
	}
}
