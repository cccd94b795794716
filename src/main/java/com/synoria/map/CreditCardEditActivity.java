/*
 * Shows a credit card form with first name, last name, card number, CCV and expiry fields under
 * the credit card title. The done button closes with RESULT_OK and no intent, so the caller
 * receives only the result code, and the shown code never reads the fields' text.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.trip.R;

public class CreditCardEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText firstNameEt;
    private EditText lastNameEt;
    private EditText cardEt;
    private EditText ccvEt;
    private EditText dateEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcard_edit);
        // The views must be bound before initData sets the title.
        initView();
        initData();
    }

    private void initView() {
        firstNameEt = (EditText) findViewById(R.id.edittext_first_name);
        lastNameEt = (EditText) findViewById(R.id.edittext_last_name);
        cardEt = (EditText) findViewById(R.id.edittext_credit_card);
        ccvEt = (EditText) findViewById(R.id.edittext_ccv);
        dateEt = (EditText) findViewById(R.id.edittext_expiry_date);
        TextView doneTv = (TextView) findViewById(com.common.utils.R.id.send_btn);
        doneTv.setOnClickListener(this);
        doneTv.setVisibility(View.VISIBLE);
    }

    private void initData() {
        SetTitleText(com.common.utils.R.string.sCreditCard);
    }

    private void getIntentData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.common.utils.R.id.send_btn:
                // A null data intent means the caller's onActivityResult receives null data.
                setResult(RESULT_OK, null);
                finish();
                break;
        }
    }
}
