/*
 * Shows the other-issue request screen for an attraction order passed in the intent as an
 * AttractionOrderBean: onCreate reads the bean, binds the views, then fills them, in that order
 * because initData uses both. It reuses the amendment layout, makes the question row visible,
 * replaces the titles with other-issue text and adds a gift amount.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.bean.AttractionOrderBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.SwipeBackActivity;

public class AttractionOtherIssueActivity extends SwipeBackActivity implements View.OnClickListener {
	private TextView nameTv, infoTv, requestTitleTv, policyTv, giftTv;
	private View otherIssueLayout;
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
		bean = (AttractionOrderBean) getIntent().getSerializableExtra("AttractionOrderBean");
	}


	private void initView() {
		((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sOtherIssue);
		nameTv = (TextView) findViewById(R.id.amendment_title);
		infoTv = (TextView) findViewById(R.id.order_detail);
		requestTitleTv = (TextView) findViewById(R.id.request_amendment);
		policyTv = (TextView) findViewById(R.id.amendment_policy);
		otherIssueLayout = findViewById(R.id.other_issue_question_about);
		otherIssueLayout.setVisibility(View.VISIBLE);
		otherIssueLayout.setOnClickListener(this);

		giftTv = (TextView) findViewById(R.id.textview_boobuz_gift);
	}

	/**
	 * The gift row is shown even for a zero price and uses the currency setting from SettingUtil;
	 * Tools.operFloat builds the amount from the price, a fixed factor and 3.
	 */
	private void initData() {
		nameTv.setText(String.format(getString(com.common.utils.R.string.sAmendmentRequestFor), bean.getAttractionName()));
		infoTv.setText(bean.getOrderInfo(this));
		requestTitleTv.setText(com.common.utils.R.string.sOtherIssue);
		policyTv.setText(String.format(getString(com.common.utils.R.string.sOtherIssuePolicy), "support@service.example"));

		float price = bean.getPrice();
		String result = UnitConvert.getShowPriceWithUnit(Tools.operFloat(price, 0.13f, 3), SettingUtil.getInstance().getCurrency(), false, true);
		giftTv.setText(String.format(getString(com.common.utils.R.string.sBoobuzGift), result));
		giftTv.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		v.getId();
	}
}
