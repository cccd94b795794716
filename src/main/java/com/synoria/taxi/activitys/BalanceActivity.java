/*
 * Shows the signed-in user's account balance and opens ChargeActivity in one of two modes. The
 * balance is read from PaymentOperDb in onResume, not onCreate, so it is reloaded each time the
 * screen comes back to the foreground, for example after the charge screen closes. initView must
 * run in onCreate first, because onResume writes into balanceTextView.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;

public class BalanceActivity extends SwipeBackActivity implements View.OnClickListener
{
	private View chargeLayout,getMoneyLayout,accountLayout;
	private TextView topTitle,balanceTextView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_layout);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		long uid = SettingUtil.getInstance().getUserId();
		float balance = PaymentOperDb.getInstance().getBalance(uid);
		// Joining the float with an empty string prints it in Java's default format, so a balance
		// of 10 shows as 10.0.
		balanceTextView.setText(balance+"");
	}

	private void initView(){
		topTitle =(TextView) findViewById(com.common.utils.R.id.top_bar_title);
		topTitle.setText(com.common.utils.R.string.sAccountBalance);


		chargeLayout = findViewById(R.id.charge_layout);
		chargeLayout.setOnClickListener(this);
		getMoneyLayout = findViewById(R.id.get_money);
		getMoneyLayout.setOnClickListener(this);

		balanceTextView = (TextView)findViewById(R.id.txt_balance);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.charge_layout :
				Intent intent = new Intent();
				intent.setClass(this,ChargeActivity.class);
				// The two rows differ only in this extra: true for the charge row and false for
				// get_money.
				intent.putExtra("isCharge",true);
				startActivity(intent);
				break;
			case R.id.get_money:
				Intent i = new Intent();
				i.setClass(this,ChargeActivity.class);
				i.putExtra("isCharge",false);
				startActivity(i);
				break;
		}
	}
}
