/*
 * Confirms payment for the order passed in the "orderBean" extra. On start it reads the user id
 * and local balance, picks the stored default payment mode (or falls back to the balance or a
 * style-3 placeholder) and labels it. The user can change the mode through
 * PaymentModeSelectActivity, whose result replaces it. The pay button needs the terms box ticked,
 * then routes drivers and passengers to different PaymentLogic calls. On success the mode and the
 * notice preference are saved, and the screen finishes with a role-specific result code.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.OrderInfoBean;
import com.synoria.taxi.bean.ProductPriceBean;
import com.synoria.taxi.bean.TradeOrderBean;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.UnitConvert;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class NoticePayActivity extends BaseActivity implements View.OnClickListener {
	private View showSelectPayLayout;
	private LinearLayout noticeLayout;
	private LinearLayout agreeAndIsShowLayout;
	private DefaultPaymentModeBean payBean;
	
	private View payBtn;
	private Context context;
	private View notShowLayout;
	private View agreeLayout;
	private StarCheckBox notShowCheck;
	private StarCheckBox agreeCheck;
    private TextView payBy;
    /**
     * Local wallet balance, read once in getIntentData. Throughout this class, a balance below 1.0
     * cannot be used to pay.
     */
    private float balance;
    private OrderBean orderBean;
    private boolean isDriver;
    private long userId;
    private TextView showFirstClick;
    private TextView textAgree;
    /**
     * Result codes handed back to the caller: 301 after a driver take-order payment, 402 after a
     * passenger create-order payment.
     */
    private final int REQUEST_PAY_CODE = 301;
    private final int REQUEST_CODE_PASSENGER_PAY = 402;

    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_notice_pay);
		// initPayment must come last: it needs userId and balance from getIntentData and the payBy
		// label from initView.
		initView();
		getIntentData();
		// Layouts stack vertically in portrait and sit side by side in landscape.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			noticeLayout.setOrientation(LinearLayout.VERTICAL);
			agreeAndIsShowLayout.setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
			noticeLayout.setOrientation(LinearLayout.HORIZONTAL);
			agreeAndIsShowLayout.setOrientation(LinearLayout.HORIZONTAL);
		}

        initPayment();
        
    }
    private void getIntentData()
    {
    	isDriver = SettingUtil.getInstance().isDriverUI();
    	orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
    	userId = SettingUtil.getInstance().getUserId();
		balance = PaymentOperDb.getInstance().getBalance(userId);
    }
	private void initView()
	{
		context =this;
		((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sPay);
		showFirstClick = (TextView)findViewById(R.id.first_click);
		if (SettingUtil.getInstance().isDriverUI()) {
			showFirstClick.setVisibility(View.VISIBLE);
		}
		else {
			showFirstClick.setVisibility(View.GONE);
		}
		showSelectPayLayout = findViewById(R.id.pay_select_layout);
		noticeLayout = (LinearLayout) findViewById(R.id.notice_layout);
		agreeAndIsShowLayout = (LinearLayout) findViewById(R.id.agree_isshow_layout);
		showSelectPayLayout.setOnClickListener(this);
		payBtn = findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(this);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		notShowLayout = findViewById(R.id.not_show_layout);
		notShowLayout.setOnClickListener(this);
		agreeLayout = findViewById(R.id.agree_layout);
		agreeLayout.setOnClickListener(this);
		notShowCheck = (StarCheckBox)findViewById(R.id.not_show_check);
		agreeCheck = (StarCheckBox)findViewById(R.id.agree_check);
		// The terms box starts ticked, so pay_btn proceeds unless the user clears it.
		agreeCheck.setChecked(true);
		payBy = (TextView)findViewById(R.id.pay_by);
		textAgree = (TextView)findViewById(R.id.txt_agree);
		textAgree.setOnClickListener(this);
	}
	private void initPayment()
    {
        payBean=PaymentOperDb.getInstance().getDefaultPayment(userId,true);
		
        if(payBean==null)
        {
        	// balance of at least 1 is enough to pay
        	if(balance>=1.0f)
        	{
        		payBy.setText(getResources().getString(com.common.utils.R.string.sBalance)+"  "+balance+" "+UnitConvert.getPriceUnit(2));
        		// payBean stays null on this path; onClick treats a null payBean as the balance
        		// style (1).
        		return;
        	}
        	// With no default and a balance under 1 (e.g. 0.5), fall back to a style-3 placeholder
        	// with an empty account and zero ids; its label comes from getShowString.
        	payBean = new DefaultPaymentModeBean();
        	payBean.setAccountNumber("");
        	payBean.setUserId(userId);
        	payBean.setAccuontId(0L);
        	payBean.setStyle(3);
        	payBean.setId(0);
        }else if(payBean.getStyle() == 1) {
           // A balance default with too little balance is still shown but flagged as not enough,
           // and pay_btn will refuse it.
           if (balance < 1.0f)
			{
				payBy.setText(getResources().getString(com.common.utils.R.string.sBalance)
						+ "  " + balance + " " + UnitConvert.getPriceUnit(2)
						+ "(" + getString(com.common.utils.R.string.sBalanceNotEnough) + ")");
				return;
			}
        }
		payBy.setText(getShowString(payBean));
    }
    protected void onResume()
    {
    	super.onResume();
    }

	/**
	 * Repeats the orientation mapping chosen in onCreate.
	 */
	public void portrait() {
		super.portrait();
		noticeLayout.setOrientation(LinearLayout.VERTICAL);
		agreeAndIsShowLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public void landscape() {
		super.landscape();
		noticeLayout.setOrientation(LinearLayout.HORIZONTAL);
		agreeAndIsShowLayout.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	/**
	 * Style 1 shows the balance label and amount, styles 3 and 4 show only the style name, and any
	 * other style shows the name plus the account's display number.
	 */
	public String getShowString(DefaultPaymentModeBean paybean)
	{
		String payString = "";
    	if(paybean.getStyle()==1){
    		payString+=getResources().getString(com.common.utils.R.string.sBalance)+"   "+balance;
    	}else if(paybean.getStyle()==4||paybean.getStyle()==3){
    		payString = getString(paybean.getStyleString());
    	}else{
    		payString = getString(paybean.getStyleString())+"   "+paybean.getNumberDisplay();
    	}
    	return payString;
	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.pay_select_layout:
			// Tells the selector whether the balance entry may be picked (balance at least 1). A
			// null payBean, left by the balance branch of initPayment, is sent as style 1.
			if(balance<1.0f)
			{
				intent.putExtra("isBalanceClickabel", false);
			}else{
				intent.putExtra("isBalanceClickabel", true);
			}
			intent.putExtra("isShowBalance", true);
			intent.setClass(this, PaymentModeSelectActivity.class);
			if(payBean==null){
				payBean = new DefaultPaymentModeBean();
		    	payBean.setUserId(userId);
	        	payBean.setStyle(1);
			}
        	intent.putExtra("data",payBean);
			// Request code 200 is matched in onActivityResult, which only accepts result code 300.
			startActivityForResult(intent, 200);
			break;
		case R.id.pay_btn:
			if(!agreeCheck.isChecked())
			{
				Toast.makeText(NoticePayActivity.this, context.getText(com.common.utils.R.string.sAlertAgreeTerms), Toast.LENGTH_SHORT).show();
				return;
			}
			// Same null-means-balance rule as in initPayment, so the balance check below applies.
			if(payBean == null)
	        {
	        	payBean = new DefaultPaymentModeBean();
	        	payBean.setUserId(userId);
	        	payBean.setStyle(1);
	        }
			if(payBean.getStyle() == 1)
			{
				if(balance<1.0f)
				{
					Toast.makeText(NoticePayActivity.this, getString(com.common.utils.R.string.sBalanceNotEnough), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// With no order in the intent, the tap does nothing further.
			if(orderBean!=null)
			{
				if (isDriver) 
				{
					// Driver orders paid by style 3, 4 or 5 take this branch instead of payOrder.
					if(payBean.getStyle() == 3 
							|| payBean.getStyle() == 4 
							|| payBean.getStyle() == 5){
						DialogShowLogic.showDialog(NoticePayActivity.this, getString(com.common.utils.R.string.sProcessing), false);
						TradeOrderBean tradeOrder = new TradeOrderBean();
						tradeOrder.setPayType(payBean.getStyle());
						tradeOrder.setUseCurrency(0);
						tradeOrder.setUserId(SettingUtil.getInstance().getUserId());
						List<OrderInfoBean> infoList = new ArrayList<OrderInfoBean>();
						OrderInfoBean infoBean = new OrderInfoBean();
						infoBean.setCurrency(0);
						infoBean.setToUserId(1L);
						infoBean.setProductType(101);
						ProductPriceBean productPrice = new ProductPriceBean(orderBean.getOrderId(),0.01f,1);
						List<ProductPriceBean> productList = new ArrayList<ProductPriceBean>();
						productList.add(productPrice);
						infoBean.setProductInfor(productList);
						infoBean.setReceiptAmount(0.01f);
						infoBean.setTotalAmount(0.01f);
						infoList.add(infoBean);
						tradeOrder.setOrderInfor(infoList);
					}else{
						// Every other driver style, including balance, goes through payOrder.
						payOrder();
					}
					// Drivers stop here and never reach the passenger payment below.
					return;
				}

				DialogShowLogic.showDialog(this, this.getString(com.common.utils.R.string.sProcessing), false);
				PaymentLogic.passengerPayForCreateOrder(this, orderBean, new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if(isSuccess)
						{
							// The notice preference is saved as the inverse of the not-show box,
							// so ticked means the screen should not be shown again.
							SettingUtil.getInstance().saveIsShowNoticepay(context, !notShowCheck.isChecked());
							if(payBean!=null){
								PaymentOperDb.getInstance().updateDefualtPayment(payBean);
							}
							if (payBean.getStyle()==1) {
								// For the balance style, the local balance is also updated through
								// upDateBalance with 1f and 0.
								PaymentOperDb.getInstance().upDateBalance(userId, 1f, 0);
							}
							NoticePayActivity.this.setResult(REQUEST_CODE_PASSENGER_PAY);
							NoticePayActivity.this.finish();
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String result) {
					}
				});
			}
			break;
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		case R.id.not_show_layout:
			// Tapping anywhere on the row toggles its box, not only the box itself.
			if(notShowCheck.isChecked())
			{
				notShowCheck.setChecked(false);
			}else{
				notShowCheck.setChecked(true);
			}
			break;
		case R.id.agree_layout:
			if(agreeCheck.isChecked())
			{
				agreeCheck.setChecked(false);
			}else{
				agreeCheck.setChecked(true);
			}
			break;
		case R.id.txt_agree:
			Intent agreeIntent = new Intent(context, UserAgreementActivity.class);
			// Request code 5 has no case in onActivityResult, so the agreement screen's result is
			// ignored.
			startActivityForResult(agreeIntent, 5);
			break;
		}
	}

	private void payOrder() {
		// Driver take-order payment. It mirrors the passenger callback but returns 301, and it
		// dismisses the processing dialog on both success and failure.
		PaymentLogic.driverPayForTakeOrder(this, orderBean, new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if(isSuccess){
					SettingUtil.getInstance().saveIsShowNoticepay(context, !notShowCheck.isChecked());
					NoticePayActivity.this.setResult(REQUEST_PAY_CODE);
					if(payBean!=null){
						PaymentOperDb.getInstance().updateDefualtPayment(payBean);
					}
					if (payBean.getStyle()==1) {
						PaymentOperDb.getInstance().upDateBalance(userId, 1f, 0);
					}
					finish();
				}
				DialogShowLogic.dimissDialog();
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				DialogShowLogic.dimissDialog();
				
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		case 200:
			// Only a 300 result with data changes the mode. If the "payment" extra is missing,
			// payBean becomes null, the label stays as it was, and pay_btn later treats it as
			// balance.
			if (resultCode==300 && data != null) {
				payBean = (DefaultPaymentModeBean) data.getSerializableExtra("payment");
				if(payBean!=null){
					payBy.setText(getShowString(payBean));
				}
			}
			break;
		default:
			break;
		}
	}

}
