/*
 * Lets the user enter an account number for a wallet-type payment method and stores it locally.
 * The "style" extra picks the title (3, 5, 8 or any other value) and is saved with the account.
 * The "isSelect" extra decides whether the new account is also handed back to the caller as the
 * chosen payment. An empty number, or an account already stored for the same user and style, is
 * rejected with a toast.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;

public class OrangePayBindActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText accountNumberET;
	private TextView topText;
	private View btnBack;
	private int style;
	private boolean isSelect = false;
	private DefaultPaymentModeBean defaultPaymentModeBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_googlewalletbind);
		// A missing "style" extra gives 0, which takes the default title and is stored as is.
		style = getIntent().getIntExtra("style", 0);
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		initView();
	}

	private void initView() {

		topText = (TextView) findViewById(com.common.utils.R.id.top_bar_title);

		switch (style) {
		case 3:
			topText.setText(com.common.utils.R.string.sAliPay);
			break;

		case 5:
			topText.setText(com.common.utils.R.string.sPaypal);
			break;
		case 8:
			topText.setText(com.common.utils.R.string.sOrangeCash);
			break;
		default:
			topText.setText(com.common.utils.R.string.sOrangePay);
			break;
		}

		btnBack = findViewById(com.common.utils.R.id.btnBack);
		btnBack.setOnClickListener(this);
		accountNumberET = (EditText) findViewById(R.id.accountNumberEt);
		findViewById(R.id.btnAddWallet).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		case R.id.btnAddWallet:
			if (TextUtils.isEmpty(accountNumberET.getText())) {
				Toast.makeText(this, "Number can not be empty",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The duplicate check keys on user id, style and the exact text entered, so the same
			// number under another style is accepted.
			if (PaymentOperDb.getInstance().isPaymentInLocalDB(
					SettingUtil.getInstance().getUserId(), style,
					accountNumberET.getText().toString())) {
				Toast.makeText(this, "Account has been bind",
						Toast.LENGTH_SHORT).show();
				return;
			}

			long userId = SettingUtil.getInstance().getUserId();
			String accountNumber = accountNumberET.getText().toString();
			// A result is set only when selecting: the new mode goes back under "payment" with
			// RESULT_OK. Otherwise the caller gets Android's default canceled result.
			if (isSelect == true) {
				defaultPaymentModeBean = new DefaultPaymentModeBean();
				defaultPaymentModeBean.setAccountNumber(accountNumber);
				defaultPaymentModeBean.setStyle(style);
				defaultPaymentModeBean.setUserId(userId);

				Intent data = new Intent();
				data.putExtra("payment", defaultPaymentModeBean);
				setResult(RESULT_OK, data);
			}
			// The account is saved in both cases, just before finishing.
			OrangePayBean orangePayBean = new OrangePayBean();
			orangePayBean.setUserId(userId);
			orangePayBean.setAccountNumber(accountNumber);
			orangePayBean.setStyle(style);

			PaymentOperDb.getInstance().addPaymentToLocalDB(orangePayBean);
			finish();
			break;
		default:
			break;
		}
	}
}
