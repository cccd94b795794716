/*
 * Lets the user pay for the shopping cart: it shows the cart total, lets the user pick a delivery
 * address and a payment mode on child screens, and starts an Alipay payment. onCreate builds the
 * views, sums the shared CartUtils list into the price label, and loads the user id and stored
 * balance. onResume then fills the payment label from the stored default payment, unless the flag
 * field says the user is coming back from a child screen. onClick opens the child screens, and
 * onActivityResult copies their results into the views and sets the flag so the following onResume
 * keeps that choice.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.synoria.billing.AlipayUtils;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.bean.CartBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.ChangeSingleInfoActivity;
import com.synoria.taxi.activitys.PaymentModeSelectActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.util.List;

public class CartPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView addrTv;
	private TextView priceTv;
	private TextView payTv;
	private long userId;
	private DefaultPaymentModeBean payBean;
	// 1 while returning from a child screen, so onResume keeps the current payment selection
	private int flag =0;
	private float balance;
	/**
	 * Request codes that tell onActivityResult whether a result came from the address screen or
	 * the payment-mode screen.
	 */
	private final int ADDCODE = 201;
	private final int PAYCODE = 202;
	private float price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartpay);
		// Order matters: initView must run first because getIntentData writes into priceTv, and
		// initData must finish before onResume reads userId and balance.
		initView();
		getIntentData();
		initData();
	}
	private void initView() {
		priceTv = (TextView) findViewById(R.id.textview_price);
		payTv = (TextView) findViewById(R.id.pay_by);
		addrTv = (TextView) findViewById(R.id.textview_addr);
		TextView titleTv = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		titleTv.setText(com.common.utils.R.string.sPayment);
		findViewById(R.id.addr_select_layout).setOnClickListener(this);
		findViewById(R.id.pay_select_layout).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
	}
	
	private void getIntentData() {
		getIntent();
		List<CartBean> cartBeanList = CartUtils.cartBeanList;
		float price = 0;
		if (cartBeanList != null && cartBeanList.size()>0) {
			for (int i = 0; i < cartBeanList.size(); i++) {
				CartBean cartBean = cartBeanList.get(i);
				// Line total is unit price times count, passed through Tools.getPriceByUnit with
				// the item's unit; for example, 2.5 times 4 gives 10 before conversion.
				float p = cartBean.getPrice()*cartBean.getCount();
				float priceByUnit = Tools.getPriceByUnit(p, cartBean.getUnit());
				price += priceByUnit;
			}
		}
		String showPrice = Tools.operFloat(price+"", "0", 1);
		priceTv.setText(showPrice+" "+Tools.getShowUnit());
	}
	
	private void initData() {
		userId = SettingUtil.getInstance().getUserId();
		balance = PaymentOperDb.getInstance().getBalance(userId);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A flag of 0 means this is a fresh entry rather than a return from a child screen, so the
		// stored default payment is reloaded.
		if (flag==0) {
			payBean = PaymentOperDb.getInstance().getDefaultPayment(userId, true);
			if(payBean == null)
			{
				// With no stored default, a non-zero balance is shown as-is; otherwise a
				// placeholder bean with style 3 is built, so getShowString prints only the style
				// name.
				if (balance != 0) {
					payTv.setText(getResources().getString(com.common.utils.R.string.sBalance)+"  "+balance+" "+Tools.getPriceUnitByLanguage());
				}else {
					payBean = new DefaultPaymentModeBean();
					payBean.setAccountNumber("");
					payBean.setUserId(userId);
					payBean.setAccuontId(0L);
					payBean.setStyle(3);
					payBean.setId(0);
					payTv.setText(getShowString(payBean));
				}
			} else{
				// Style 1 means paying from the balance, so a zero balance shows the not-enough
				// note instead and returns early, still resetting the flag.
				if (payBean.getStyle() == 1 && balance == 0) {
					payTv.setText(getResources().getString(com.common.utils.R.string.sBalance)+"  "+balance+"("+getString(com.common.utils.R.string.sBalanceNotEnough)+")");
					flag =0;
					return;
				}
				payTv.setText(getShowString(payBean));
			}
		}
		// Reset so that a later resume reloads the default, unless a child screen sets the flag
		// again.
		flag =0;
	}
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.addr_select_layout:
			// Set before leaving so the onResume that follows the return keeps the current payment
			// text.
			flag =1;
			intent.setClass(this, ChangeSingleInfoActivity.class);
			intent.putExtra("hint", getString(com.common.utils.R.string.sAddress));
			intent.putExtra("title", getString(com.common.utils.R.string.sAddress));
			if (!TextUtils.isEmpty(addrTv.getText())) {
				intent.putExtra("content", addrTv.getText().toString());
			}
			startActivityForResult(intent, ADDCODE);
			break;

		case R.id.pay_select_layout:
			// The balance option is selectable in the picker only when the balance is non-zero,
			// and the current payBean is passed along with it.
			if (balance == 0) {
				intent.putExtra("isBalanceClickabel", false);
			}else {
				intent.putExtra("isBalanceClickabel", true);
			}
			intent.putExtra("isShowBalance", true);
			intent.setClass(this, PaymentModeSelectActivity.class);
			intent.putExtra("data", payBean);
			startActivityForResult(intent, PAYCODE);
			break;
		case R.id.pay_btn:
			DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sLoading), false);
			// The loading dialog is dismissed in the callback whether or not the payment
			// succeeded.
			AlipayUtils.alipayNoService(this, getString(com.common.utils.R.string.sBoobuz), price, new AlipayUtils.PayCallBack() {
				
				@Override
				public void callback(String result, boolean isSuccess) {
					DialogShowLogic.dimissDialog();
				}
			});
			break;

		default:
			break;
		}
	}
	
	/**
	 * Style 1 shows the balance label with the balance read fresh from the database for the
	 * current user, styles 3 and 4 show only the style name, and every other style appends the
	 * account's number display.
	 */
	public String getShowString(DefaultPaymentModeBean paybean){
		String show ="";
		if(paybean.getStyle()==1){
			show = getResources().getString(com.common.utils.R.string.sBalance) + "   "+PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId());
		}
		else if(paybean.getStyle()==3 || paybean.getStyle()==4){
			show = getString(paybean.getStyleString());
		}
		else{
			show = getString(paybean.getStyleString())+"   "+paybean.getNumberDisplay();
		}
		return show;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADDCODE && resultCode == RESULT_OK) {
			String info = data.getStringExtra("content");
			if (!TextUtils.isEmpty(info)) {
				addrTv.setText(info);
			}
		}else if (requestCode == PAYCODE) {
			// The flag is set for any result from the picker, including a cancel, so onResume
			// won't overwrite the label; only result code 300 with data carries a new payment
			// bean.
			flag = 1;
			if (resultCode == 300 && data!=null) {
				payBean = (DefaultPaymentModeBean) data.getSerializableExtra("payment");
				if (payBean!=null) {
					payTv.setText(getShowString(payBean));
				}
			}
		}
	}
}
