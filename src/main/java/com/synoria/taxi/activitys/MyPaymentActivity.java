/*
 * Shows the signed-in user's payment screen. Mileage comes from the stored user record, and the
 * wallet balance comes from the local payment store with a price-unit suffix. Five rows share one
 * click handler, and each of them answers with the same not-supported toast. The promo row is
 * hidden in driver mode.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.db.UserOperDb;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.UnitConvert;
import com.synoria.views.SwipeBackActivity;

public class MyPaymentActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private View balanceView;
	private TextView topTitle;
	private TextView mileTv;
	private TextView balanceTv;
	private Context context = this;
	private RelativeLayout rl_promo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_taxi_my_payment);
		// initView must run after setContentView, since every lookup in it goes through
		// findViewById on this layout.
		initView();
	}

	private void initView() {
		balanceTv = (TextView) findViewById(R.id.txt_balance);
		topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		topTitle.setText(com.common.utils.R.string.sPayment);

		findViewById(R.id.rl_payment_mode).setOnClickListener(this);
		findViewById(R.id.rl_delivery_address).setOnClickListener(this);
		rl_promo = ((RelativeLayout) findViewById(R.id.rl_promo));
		rl_promo.setOnClickListener(this);
		if (SettingUtil.getInstance().isDriverUI()) {
			rl_promo.setVisibility(View.GONE);// 司机没有优惠券
		}
		mileTv = (TextView) findViewById(R.id.miles_content);
		// The user record is looked up by the stored user id; if none exists, the mileage text
		// keeps its layout default.
		long userId = SettingUtil.getInstance().getUserId();
		UserInfoBean userBean = UserOperDb.getInstance().getUserInfo(userId);
		if (userBean != null) {
			mileTv.setText(userBean.getMiles() + "");
		}
		mileTv = (TextView) findViewById(R.id.txt_mile);

		findViewById(R.id.rl_financialstate).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is re-read on every resume rather than once in onCreate, so a change made on
		// another screen shows when the user comes back here.
		balanceView = findViewById(R.id.rl_balance);
		balanceView.setOnClickListener(this);
		// The text is the balance, a space and the unit from getPriceUnit(2); a balance of 12.5
		// gives "12.5 " followed by that unit.
		balanceTv.setText(PaymentOperDb.getInstance().getBalance(
				SettingUtil.getInstance().getUserId())
				+ " "
				+ UnitConvert.getPriceUnit(2));
	}

	@Override
	public void onClick(View view) {
		// All five rows lead to the same not-supported toast, and any other id is ignored.
		switch (view.getId()) {
		case R.id.rl_payment_mode:
			Toast.makeText(
					context,
					getString(com.common.utils.R.string.sBuyNotSupport),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_delivery_address:
			Toast.makeText(
					context,
					getString(com.common.utils.R.string.sBuyNotSupport),
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.rl_balance:
			Toast.makeText(
					context,
					getString(com.common.utils.R.string.sBuyNotSupport),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_financialstate:
			Toast.makeText(
					context,
					getString(com.common.utils.R.string.sBuyNotSupport),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_promo:
			Toast.makeText(
					context,
					getString(com.common.utils.R.string.sBuyNotSupport),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
