/*
 * Screen that either charges money into the user's balance or transfers it out, depending on the
 * isCharge extra. initView sets the title and button text, and in transfer-out mode it also shows
 * the current balance from PaymentOperDb. onResume loads the default payment mode unless the
 * screen is returning from a selection, and onActivityResult stores the mode picked there. The
 * charge button parses the amount and calls upDateBalance with 1 for a charge or 0 for a transfer
 * out. setPayment renders the payment row, with a style-3 placeholder when charging without any
 * payment mode.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView topTitle;
    private View paymentLayout;
    private Context mContext;
    private Button chargeBtn;
    private TextView paymentName;
    private EditText enterPay;
    private TextView paymentNo;
    private boolean isCharge;
    private long userId;
    private DefaultPaymentModeBean payment;
    private boolean isHasPayment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent, isCharge stays false and the screen works in transfer-out mode.
            isCharge = intent.getBooleanExtra("isCharge", false);
        }

        initView();
    }

    private void initView() {
        userId = SettingUtil.getInstance().getUserId();

        topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        chargeBtn = (Button) findViewById(R.id.charge_btn);
        if (isCharge) {
            topTitle.setText(com.common.utils.R.string.sCharge);
        } else {
            findViewById(R.id.account_balance).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_balance)).setText(PaymentOperDb.getInstance().getBalance(userId) + " " + UnitConvert.getPriceUnit(2));
            chargeBtn.setText(com.common.utils.R.string.sConfirmTransferOut);
            topTitle.setText(com.common.utils.R.string.sBalanceOut);

        }
        paymentLayout = findViewById(R.id.payment_layout);
        paymentLayout.setOnClickListener(this);
        chargeBtn.setOnClickListener(this);
        paymentName = (TextView) findViewById(R.id.payment_name);
        paymentNo = (TextView) findViewById(R.id.payment_num);
        mContext = this;
        enterPay = (EditText) findViewById(R.id.enter_pay);
        // The amount field takes focus, and the cursor is placed after any existing text.
        enterPay.setFocusable(true);
        enterPay.setFocusableInTouchMode(true);
        enterPay.requestFocus();
        String text = enterPay.getText().toString();
        enterPay.setSelection(text.length());
        Tools.setPricePoint(enterPay);
    }

    // set to 1 after a payment was picked, so onResume keeps it instead of reloading the default
    private int flag = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume when a picker returns, so a flag of 1 keeps the
        // picked mode instead of reloading the default. Resetting the flag to 0 means a later
        // resume, such as a return from PaymentModeSettingActivity, reloads from the database.
        if (flag == 0) {
            initData();
            if (payment != null) {
                setPayment(payment);
            }
        }
        flag = 0;
    }

    private void initData() {
        // isHasPayment must be set before setPayment runs, because the transfer-out branch reads
        // it.
        isHasPayment = PaymentOperDb.getInstance().hasBindPaymentMode(userId);
        payment = PaymentOperDb.getInstance().getDefaultPayment(userId, false);
        setPayment(payment);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = null;
        switch (id) {
            case R.id.payment_layout:
                intent = new Intent();
                // Charging always opens the selector with the isShowAli option true. Transfer out
                // sets it false, and when no mode is bound it opens the settings screen in select
                // mode without waiting for a result.
                if (isCharge) {
                    intent.setClass(this, PaymentModeSelectActivity.class);
                    intent.putExtra("isBalanceClickabel", true);
                    intent.putExtra("isShowBalance", false);
                    intent.putExtra("data", payment);
                    intent.putExtra("isShowAli", true);
                    // onActivityResult checks only the result code 300, not this request code.
                    startActivityForResult(intent, 2000);
                } else {
                    if (isHasPayment) {
                        intent.setClass(this, PaymentModeSelectActivity.class);
                        intent.putExtra("isBalanceClickabel", true);
                        intent.putExtra("isShowBalance", false);
                        intent.putExtra("data", payment);
                        intent.putExtra("isShowAli", false);
                        startActivityForResult(intent, 2000);
                    } else {
                        intent.setClass(this, PaymentModeSettingActivity.class);
                        intent.putExtra("isSelect", true);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.charge_btn:
                // This local shadows the field and re-reads the id from SettingUtil.
                long userId = SettingUtil.getInstance().getUserId();
                float chargeValue;
                try {
                    // Input that does not parse, such as "" or ".", shows a toast and aborts;
                    // "12.5" becomes 12.5f.
                    chargeValue = Float.parseFloat(enterPay.getText().toString());
                } catch (Exception e) {
                    Toast.makeText(mContext, getText(com.common.utils.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isCharge) {
                    // The field payment is still null here when no mode exists, even though the
                    // row shows a placeholder, so a card is requested.
                    if (payment != null) {
                        PaymentOperDb.getInstance().upDateBalance(userId, chargeValue, 1);
                        finish();
                    } else {
                        Toast.makeText(mContext, getText(com.common.utils.R.string.sSelectBankCard), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (payment != null) {
                        // Only the transfer out checks the return value; false is reported as
                        // insufficient balance.
                        boolean isOk = PaymentOperDb.getInstance().upDateBalance(userId, chargeValue, 0);
                        if (!isOk) {
                            Toast.makeText(mContext, getText(com.common.utils.R.string.sBalanceNotEnough), Toast.LENGTH_SHORT).show();
                        } else {
                            finish();
                        }
                    } else {
                        Toast.makeText(mContext, getText(com.common.utils.R.string.sSelectBankCard), Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    private void setPayment(DefaultPaymentModeBean payment) {
        if (isCharge) {
            if (payment == null) {
                // The placeholder replaces only the parameter, so it is displayed but never stored
                // in the field.
                payment = new DefaultPaymentModeBean();
                payment.setAccountNumber("");
                payment.setUserId(userId);
                payment.setAccuontId(0L);
                payment.setStyle(3);
            }
        } else {
            // In transfer-out mode with no bound mode, the row shows an add prompt and returns
            // before the number line is touched.
            if (!isHasPayment) {
                paymentName.setText(com.common.utils.R.string.sClickToAddPaymentMethord);
                return;
            }
        }
        paymentName.setText(payment.getStyleString());
        // Style 3, the placeholder's style, hides the number line; other styles show
        // getNumberDisplay.
        if (payment.getStyle() == 3 || payment.getStyle() == 3) {
            paymentNo.setVisibility(View.GONE);
        } else {
            paymentNo.setText(payment.getNumberDisplay());
            paymentNo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 300 also sets the flag when data is null, so onResume keeps the previous mode
        // rather than reloading it.
        if (resultCode == 300) {
            flag = 1;
            if (data != null) {
                payment = (DefaultPaymentModeBean) data.getSerializableExtra("payment");
                setPayment(payment);
            }
        }
    }
}
