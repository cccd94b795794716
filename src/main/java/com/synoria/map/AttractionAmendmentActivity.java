/*
 * Shows an amendment request screen for an attraction order passed in the intent. onCreate reads
 * the bean, binds the views, then fills them, in that order because initData needs both.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.map.bean.AttractionOrderBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.SwipeBackActivity;

public class AttractionAmendmentActivity extends SwipeBackActivity {

    private TextView nameTv;
    private TextView infoTv;
    private TextView requestTitleTv;
    private TextView policyTv;
    private TextView giftTv;
    private EditText mEditText;

    private AttractionOrderBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viator_amendment);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        // initData uses the bean without a null check, so the "AttractionOrderBean" extra must be
        // present.
        bean = (AttractionOrderBean) getIntent().getSerializableExtra("AttractionOrderBean");
    }

    private void initView() {
        ((TextView) findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sAmendment);
        nameTv = (TextView) findViewById(R.id.amendment_title);
        infoTv = (TextView) findViewById(R.id.order_detail);
        requestTitleTv = (TextView) findViewById(R.id.request_amendment);
        policyTv = (TextView) findViewById(R.id.amendment_policy);
        mEditText = (EditText) findViewById(R.id.edittext);
        giftTv = (TextView) findViewById(R.id.textview_boobuz_gift);
    }

    private void initData() {
        nameTv.setText(String.format(getString(com.common.utils.R.string.sAmendmentRequestFor), bean.getAttractionName()));
        infoTv.setText(bean.getOrderInfo(this));
        requestTitleTv.setText(com.common.utils.R.string.sRequestAmendment);
        // The policy text is formatted with a fixed contact string.
        policyTv.setText(String.format(getString(com.common.utils.R.string.sAmendmentPolicy), "bookings@partner.example"));
        // The gift amount is the order price passed with 0.13f and 3 to Tools.operFloat, then
        // formatted in the currency chosen in SettingUtil rather than the order's own currency.
        String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(Tools.operFloat(bean.getPrice(), 0.13f, 3), SettingUtil.getInstance().getCurrency(), false, true);
        giftTv.setText(String.format(getString(com.common.utils.R.string.sBoobuzGift), showPriceWithUnit));
        // The gift line is always made visible.
        giftTv.setVisibility(View.VISIBLE);
    }

}
