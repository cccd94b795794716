/*
 * Lets a driver or passenger pick a reason for cancelling an order, or for filing a complaint
 * about it, and sends it. The reason is one of several preset rows or free text. getIntentData
 * must run before initView and the fill methods, because they branch on the isCom and isDriver
 * flags it sets. onClick and onFocusChange keep at most one preset checkbox ticked. Submit takes
 * the first ticked row's text, or the typed text when none is ticked. A cancel goes to
 * HttpServicesImp; on success the order is updated, stored through TaxiOperDb and shown in
 * OrderDetailActivity. A complaint goes to OrderLogic.addOrderComplain.
 */
package com.synoria.taxi.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.TaxiOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.exception.HttpException;

public class CancelOrderActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * cancel or complain
	 */
	private boolean isCom;
	private View complain;
	/**
	 * Passed to setResult once a driver's cancel succeeds.
	 */
	private final int REQUEST_DRIVER_CANCEL_ORDER=601;
	private OrderBean mOrderBean;
	private boolean isDriver;
	private StarCheckBox threeCheck,secondCheck,firstCheck,fourCheck;
	private TextView thirdTextView,secondTextView,firstTextView,fourTextView;
	private EditText cancelEditText;
	private View thirdLayout,secondLayout,fiirstLayout,fourLayout,submitView;
	/**
	 * Reason text that is sent. The fill methods preset it and the submit branch of onClick
	 * recomputes it from the ticked checkbox.
	 */
	private String submitString;
	private Context context;
    private static final int REQUEST_CODE_PASSENGER_CANCEL_ORDER=501;
    /**
     * Y position of the last ACTION_DOWN on the scroll view, kept so listTouchListener can measure
     * how far a drag has moved.
     */
    private float downY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_cancel_order);
		// Must come before initView, whose title and visibility choices read isCom.
		getIntentData();
		initView();
		if (isCom) {
			fillComView();
		}else {
			fillCancelView();
		}
	}
	private void initView() {
		context=this;
		complain=findViewById(R.id.complain);
		complain.setOnClickListener(this);
		TextView title=(TextView)findViewById(com.common.utils.R.id.top_bar_title);
		View back=findViewById(com.common.utils.R.id.btnBack);
		back.setOnClickListener(this);
		firstCheck=(StarCheckBox)findViewById(R.id.first_cancel_check);
		secondCheck=(StarCheckBox)findViewById(R.id.two_cancel_check);
		threeCheck=(StarCheckBox)findViewById(R.id.three_cancel_check);
		fiirstLayout=findViewById(R.id.first_layout);
		secondLayout=findViewById(R.id.second_layout);
		thirdLayout=findViewById(R.id.third_layout);
		fourLayout=findViewById(R.id.four_layout);
		submitView=findViewById(R.id.submit);
		fiirstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		submitView.setOnClickListener(this);
		fourLayout.setOnClickListener(this);
		fourTextView=(TextView)findViewById(R.id.four_textView);
		fourCheck=(StarCheckBox)findViewById(R.id.four_check);
		thirdTextView=(TextView)findViewById(R.id.third_textView);
		secondTextView=(TextView)findViewById(R.id.second_textView);
		firstTextView=(TextView)findViewById(R.id.first_textView);
		cancelEditText = (EditText)findViewById(R.id.cancel_editText);
		cancelEditText.setOnClickListener(this);
		cancelEditText.setOnFocusChangeListener(this);
		// The complain button ends up GONE in both modes; only the title and the fourth row
		// differ.
		if (isCom) {
			//complain
			fourLayout.setVisibility(View.VISIBLE);
			complain.setVisibility(View.GONE);
			title.setText(com.common.utils.R.string.sComplain);
		}else {
			complain.setVisibility(View.GONE);
			title.setText(com.common.utils.R.string.sCancelOrder);
		}
		// Dragging the scroll view hides the keyboard through listTouchListener.
		ScrollView scrollView=(ScrollView)findViewById(hei.permission.R.id.scrollView);
		scrollView.setOnTouchListener(listTouchListener);
	}
	private void getIntentData() {
		Intent intent=getIntent();
		mOrderBean=(OrderBean)intent.getSerializableExtra("orderBean");
		isDriver=SettingUtil.getInstance().isDriverUI();
		isCom=intent.getBooleanExtra("isCom", false);
	}
	private void fillComView() {
		// Complaint mode fills all four rows and preselects the first, so submit has a reason even
		// if the user taps nothing.
		if (isDriver) {
			//driver complain
			firstCheck.setChecked(true);	
			submitString=context.getString(com.common.utils.R.string.sDriverComplainReason1);
			firstTextView.setText(context.getString(com.common.utils.R.string.sDriverComplainReason1));
			secondTextView.setText(context.getString(com.common.utils.R.string.sDriverComplainReason2));
			thirdTextView.setText(context.getString(com.common.utils.R.string.sDriverComplainReason3));
			fourTextView.setText(context.getString(com.common.utils.R.string.sDriverComplainReason4));
		}else {
			//passenger complain
			firstCheck.setChecked(true);	
			submitString=context.getString(com.common.utils.R.string.sPassengerComplainReason1);
			firstTextView.setText(context.getString(com.common.utils.R.string.sPassengerComplainReason1));
			secondTextView.setText(context.getString(com.common.utils.R.string.sPassengerComplainReason2));
			thirdTextView.setText(context.getString(com.common.utils.R.string.sPassengerComplainReason3));
			fourTextView.setText(context.getString(com.common.utils.R.string.sPassengerComplainReason4));
		}
	}
	
	/**
	 * Cancel mode fills only three rows; fourTextView keeps whatever text the layout gives it.
	 */
	private void fillCancelView() {
		if (isDriver) {
			//driver cancel 
			firstCheck.setChecked(true);
			submitString=context.getString(com.common.utils.R.string.sDriverCancelReason1);
			firstTextView.setText(context.getString(com.common.utils.R.string.sDriverCancelReason1));
			secondTextView.setText(context.getString(com.common.utils.R.string.sDriverCancelReason2));
			thirdTextView.setText(context.getString(com.common.utils.R.string.sDriverCancelReason3));
		}else {
			//passenger cancel
			firstCheck.setChecked(true);	
			submitString=context.getString(com.common.utils.R.string.sPassengerCancelReason1);
			firstTextView.setText(context.getString(com.common.utils.R.string.sPassengerCancelReason1));
			secondTextView.setText(context.getString(com.common.utils.R.string.sPassengerCancelReason2));
			thirdTextView.setText(context.getString(com.common.utils.R.string.sPassengerCancelReason3));
		}
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (id) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		case R.id.submit:
			// Checks run in fixed order from first to fourth, so the first ticked box wins; the
			// typed text is used only when none is ticked.
			if (firstCheck.isChecked()) {
				submitString = firstTextView.getText().toString();
			} else if (secondCheck.isChecked()) {
				submitString = secondTextView.getText().toString();
			} else if (threeCheck.isChecked()) {
				submitString = thirdTextView.getText().toString();
			} else if (fourCheck.isChecked()) {
				submitString = fourTextView.getText().toString();
			} else {
				submitString = cancelEditText.getText().toString();
			}
			if (isCom) {
				// An empty reason is possible only when every box is unticked and the edit text is
				// empty.
				if (!submitString.equals("")) {
					OrderLogic.addOrderComplain(context, mOrderBean,
							submitString);
				} else {
					Toast.makeText(context, getText(com.common.utils.R.string.sAlertInputComplainReason), Toast.LENGTH_SHORT).show();
				}
			} else {
				// cancel order
				if (mOrderBean != null) {
					if (!submitString.equals("")) {
						if (isDriver) {
							// driver cancel ride
							driverCancelOrder(REQUEST_DRIVER_CANCEL_ORDER);
						} else {
							// passenger cancel ride
							passengerCancelOrder(context,REQUEST_CODE_PASSENGER_CANCEL_ORDER);
						}

					} else {
                        Toast.makeText(context,getText(com.common.utils.R.string.sAlertInputCancelReason),Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.complain:
			// Opens a fresh copy of this screen in complaint mode for the same order, leaving this
			// one on the stack.
			Intent intent=new Intent();
			intent.setClass(this, CancelOrderActivity.class);
			intent.putExtra("isCom", true);
			intent.putExtra("orderBean", mOrderBean);
			startActivity(intent);
			break;
		case R.id.first_layout:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			cancelEditText.clearFocus();
			// Only this row also updates submitString, but the submit branch recomputes it from
			// the checkboxes anyway.
			submitString=firstTextView.getText().toString();
			firstCheck.setChecked(true);
			secondCheck.setChecked(false);
			threeCheck.setChecked(false);
			fourCheck.setChecked(false);
			break;
		case R.id.second_layout:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			cancelEditText.clearFocus();
			firstCheck.setChecked(false);
			secondCheck.setChecked(true);
			threeCheck.setChecked(false);
			fourCheck.setChecked(false);
			break;
		case R.id.third_layout:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			cancelEditText.clearFocus();
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);
			threeCheck.setChecked(true);
			fourCheck.setChecked(false);
			break;
		case R.id.four_layout:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			cancelEditText.clearFocus();
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);
			threeCheck.setChecked(false);
			fourCheck.setChecked(true);
			break;
		case R.id.cancel_editText:
			// Tapping the field unticks every row so its typed text becomes the reason on submit.
			cancelEditText.setFocusable(true);
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);
			threeCheck.setChecked(false);
			fourCheck.setChecked(false);
			break;
		}
	}
	
	
	
	public void passengerCancelOrder(final Context context, final int requestCode) {
        // A non-cancelable progress dialog stays up until one of the callbacks below dismisses it.
        DialogShowLogic.showDialog(this,context.getString(com.common.utils.R.string.sProcessing),false);
        // Cancels on behalf of the passenger side (fromUserId), sending local state 100 after
        // Tools.getOrderServerState converts it to the server's value.
        HttpServicesImp.getInstance().passengerCancelOrder(mOrderBean.getFromUserId(), mOrderBean.getOrderId(), Tools.getOrderServerState(100), submitString, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean ret) {
                if (ret) {
                    DialogShowLogic.dimissDialog();
                    // State and reason are set before saving so the stored row and the detail
                    // screen both show the cancelled order.
                    mOrderBean.setState(100);
                    mOrderBean.setCancleReason(submitString);
                    // Deleting by order id and then saving replaces any stored copy instead of
                    // adding a second one.
                    TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
                    TaxiOperDb.getInstance().saveOrder(mOrderBean);
                    Intent intent = new Intent();
                    intent.setClass(context, OrderDetailActivity.class);
                    intent.putExtra("orderBean", mOrderBean);
                    // pageCode 3 is passed to OrderDetailActivity unchanged; its meaning is
                    // decided there.
                    intent.putExtra("pageCode", 3);
                    startActivity(intent);
                    // Uses the request code constant as the result code the caller receives.
                    setResult(requestCode);
                    TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
                    TaxiOperDb.getInstance().saveOrder(mOrderBean);
                    Toast.makeText(context,getText(com.common.utils.R.string.sAlertCancelSuccess),Toast.LENGTH_SHORT).show();
                    finish();

                } else {
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(context,getText(com.common.utils.R.string.sAlertCancelFail),Toast.LENGTH_SHORT).show();
                    // A rejected cancel still closes the passenger screen, unlike the driver path.
                    finish();

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves the screen open, so the user can submit again.
                DialogShowLogic.dimissDialog();
                Toast.makeText(context,getText(com.common.utils.R.string.sAlertCancelFail),Toast.LENGTH_SHORT).show();
            }
        });
    }


	
	public void driverCancelOrder(final int requestCode) {
        DialogShowLogic.showDialog(this,getString(com.common.utils.R.string.sProcessing),false);
        // Driver side: uses toUserId and local state 110, converted the same way as the passenger
        // call.
        HttpServicesImp.getInstance().driverCancelOrder(mOrderBean.getToUserId(), mOrderBean.getOrderId(), Tools.getOrderServerState(110), submitString, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean ret) {
                if (ret) {
                    DialogShowLogic.dimissDialog();
                    // The first delete and save store the bean before its state changes. The
                    // second pair stores it again with state 110 and the reason.
                    TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
                    TaxiOperDb.getInstance().saveOrder(mOrderBean);
                    mOrderBean.setState(110);
                    mOrderBean.setCancleReason(submitString);
                    TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
                    TaxiOperDb.getInstance().saveOrder(mOrderBean);
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), OrderDetailActivity.class);
                    intent.putExtra("orderBean", mOrderBean);
                    intent.putExtra("pageCode", 3);
                    startActivity(intent);
                    setResult(requestCode);
                    Toast.makeText(context,getText(com.common.utils.R.string.sAlertCancelSuccess),Toast.LENGTH_SHORT).show();
                    finish();
                    // Called after finish(); finish only schedules closing, so this still runs.
                    Tools.stopDriverTime();

                } else {
                    // Unlike the passenger path, a rejected driver cancel keeps the screen open.
                    Toast.makeText(context,getText(com.common.utils.R.string.sAlertCancelFail),Toast.LENGTH_SHORT).show();
                    DialogShowLogic.dimissDialog();

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Toast.makeText(context,getText(com.common.utils.R.string.sAlertCancelFail),Toast.LENGTH_SHORT).show();
            }
        });
    }
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing the edit text unticks every row, so the typed text becomes the submitted
		// reason.
		if (hasFocus) {
			TypedArray typedArray=ThemeChangeLogic.getViewTyped((Activity)context);
			// Reads the colour at index 23 of the theme's typed array, falling back to opaque
			// black; recycle() then releases the array.
			cancelEditText.setTextColor(typedArray.getColor(23, 0xff000000));
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);
			threeCheck.setChecked(false);		
			fourCheck.setChecked(false);
			typedArray.recycle();
		}else {
			// Grey text shows that the typed reason is not the active choice.
			cancelEditText.setTextColor(Color.GRAY);
		}
	}
	
	/**
	 * Hides the soft keyboard when the user touches or drags the scroll view.
	 */
	private View.OnTouchListener listTouchListener=new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downY=event.getY();
                    Tools.hideKeyBoard(context);
                    break;

                case MotionEvent.ACTION_MOVE:
                    float mMoveY=event.getY();
                    float disY=mMoveY-downY;
                    // Hides the keyboard once the finger has moved more than 2 dp from where it
                    // went down, in either direction; Tools.dp2Px converts that threshold for this
                    // screen.
                    if (Math.abs(disY)>Tools.dp2Px(CancelOrderActivity.this, 2)) {
                        Tools.hideKeyBoard(context);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the scroll view still scrolls
            // normally.
            return false;
        }
    };

}
