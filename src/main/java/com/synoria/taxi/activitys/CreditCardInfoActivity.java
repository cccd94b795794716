/*
 * Shows one bound payment account, whose number and style come from the intent extras "number" and
 * "style", and lets the user remove it. initView sets the title by style and fills the number
 * view, grouping the digits in fours for styles 6, 9 and 10. The unbind view opens a MenuDialog
 * whose callback deletes the stored account and its default-payment record and then closes the
 * screen. onConfigurationChanged passes the activity to an open dialog again through setWindow.
 */
package com.synoria.taxi.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.DialogCallBackInterface;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.MenuDialog;

public class CreditCardInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView cardNumTv;
	private String cardNum;
	private int style;
	/**
	 * Kept so that the callback can dismiss it and onConfigurationChanged can reach it; it is null
	 * until unbind is first tapped.
	 */
	private MenuDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditcardinfo);
		cardNum=getIntent().getStringExtra("number");
		style=getIntent().getIntExtra("style", 0);
		initView();
	}
	private void initView() {
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		cardNumTv=(TextView)findViewById(R.id.cardNumTv);
		// Styles with no case here, such as 7 or 1 to 4, leave both the title and the number view
		// as the layout sets them.
		switch(style){
		case 6:
			((MarqueeTextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sVisaCard);
			String visaCard="";
			// Appends a space after the 4th, 8th, 12th and 16th characters, so "1234567812345678"
			// becomes "1234 5678 1234 5678 ", ending in a space.
			for (int i = 0; i < cardNum.length(); i++) {
				visaCard = visaCard + cardNum.charAt(i);
				if (i == 3 || i == 7 || i == 11 || i == 15) {
					visaCard = visaCard + " ";
				}
			}
			cardNumTv.setText(""+visaCard);
			break;
			
		case 9:
			((MarqueeTextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sMasterCard);
			String masterCard="";
			for (int i = 0; i < cardNum.length(); i++) {
				masterCard = masterCard + cardNum.charAt(i);
				if (i == 3 || i == 7 || i == 11 || i == 15) {
					masterCard = masterCard + " ";
				}
			}
			cardNumTv.setText(""+masterCard);
			break;
			
		case 10:
			((MarqueeTextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sAMEX);
			String amexCard="";
			for (int i = 0; i < cardNum.length(); i++) {
				amexCard = amexCard + cardNum.charAt(i);
				if (i == 3 || i == 7 || i == 11 || i == 15) {
					amexCard = amexCard + " ";
				}
			}
			cardNumTv.setText(""+amexCard);
			break;
		case 8:
		    ((MarqueeTextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sOrangeCash);
			// Orange Cash and PayPal accounts are shown as stored, without grouping.
			cardNumTv.setText(cardNum);
			break;
		case 5:
		    ((MarqueeTextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sPaypal);
		    cardNumTv.setText(cardNum);
			break;
		}
		
		View viewUnbind=findViewById(R.id.unBind);
		viewUnbind.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		int id= view.getId();
		switch(id){
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		case R.id.unBind:
			dialog = new MenuDialog(this);
			dialog.show();
			// The callback receives the id of the tapped menu item.
			dialog.show(new DialogCallBackInterface(){

				@Override
				public void dialogClickId(
						int id) {
					switch(id){
					case R.id.unbind:
						// Styles 5 to 7, 9 and 10 are deleted as CreditCardBean rows and styles 1 to 4 and 8
						// (Orange Cash, as the setting screen binds it) as OrangePayBean rows. Any
						// other style skips both deletes.
						switch(style){
						case 5:
						case 6:
						case 7:
						case 9:
						case 10:
							CreditCardBean creditCardBean=new CreditCardBean();
							creditCardBean.setUserId(SettingUtil.getInstance().getUserId());
							creditCardBean.setCardNum(cardNum);
							creditCardBean.setStyle(style);
							creditCardBean.setUserId(SettingUtil.getInstance().getUserId());
							PaymentOperDb.getInstance().delPayment2FormLocalDB(creditCardBean);
							break;
						case 1:
						case 2:
						case 3:
						case 4:
						case 8:
							OrangePayBean orangePayBean=new OrangePayBean();
							orangePayBean.setUserId(SettingUtil.getInstance().getUserId());
							orangePayBean.setAccountNumber(cardNum);
							orangePayBean.setStyle(style);
							PaymentOperDb.getInstance().delPaymentFormLocalDB(orangePayBean);
							break;
						}
						// The default-payment delete for this user, style and number runs for
						// every style, even when neither delete above ran, and the screen then
						// closes.
						PaymentOperDb.getInstance().deleteDefaultPayment(SettingUtil.getInstance().getUserId(), style, cardNum);
						finish();
						break;
					case R.id.cancel:
						dialog.dismiss();
						break;
					}
				}});
			break;
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a dialog created by an earlier unbind tap is adjusted.
		if(dialog != null ){
			dialog.setWindow(this);
		}
	}
	

}
