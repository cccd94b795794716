/*
 * Signs the user in with a dialling code, a mobile number and a password. The country label and
 * the number come from the saved region setting and can be replaced through IDDCodeActivity. The
 * login button and the keyboard Done/Enter action run the same checks before calling
 * UserLogic.login: the number must be present and valid for nationalAbb, and the password must be
 * 6 to 16 characters. On success the screen finishes when isFromNavi is set; otherwise UserLogic
 * starts the next screen with the isSubmit and photo flags. The register button passes those flags
 * to RegisterActivity instead.
 */
package com.synoria.taxi.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;

import java.util.Locale;

@SuppressLint("NewApi") public class LoginActivity extends SwipeBackActivity implements View.OnClickListener {
	private Button register;
	private Button login;
	/**
	 * isSubmit, isSendPhotoAndText and isFromNavi are copied from the launching intent; they are
	 * only forwarded or used to choose what happens after login.
	 */
	private boolean isSubmit;
	private boolean isSendPhotoAndText;
	private boolean isFromNavi;
	private EditText mobileEt;
	private EditText passwordEt;
	private Context context = this;
	private TextView txt_countryCode;
	/**
	 * Country abbreviation used to validate the number and sent with the login. It starts from the
	 * app locale and is replaced by the saved setting or by the picker's result.
	 */
	private String nationalAbb;
	/**
	 * The same separator that IDDCodeActivity puts between the name and the code in its "info"
	 * extra.
	 */
	private String split = "  ";
	private LinearLayout ll_countryCode;
	private LinearLayout ll_login;
	/**
	 * Request code for the country picker, matched again in onActivityResult.
	 */
	private final int REGION = 301;
	
	private ImageView icon_show_password;//显示密码按钮
	private boolean mbDisplayFlg = false;//初始显示密码为隐藏
	/**
	 * Theme attributes read in onCreate and recycled in onDestroy; they supply the icon shown
	 * while the password is visible.
	 */
	private TypedArray typedArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
		setContentView(com.synoria.trip.R.layout.activity_login);
		getIntentData();
		initView();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		isSubmit = intent.getBooleanExtra("isSubmit", false);
		isSendPhotoAndText = intent.getBooleanExtra("isSendPotoAndText", false);
		isFromNavi = intent.getBooleanExtra("isFromNavi", false);
	}

	private void initView() {
		icon_show_password = (ImageView) findViewById(com.synoria.trip.R.id.icon_show_password);
		ll_login = (LinearLayout) findViewById(com.synoria.trip.R.id.ll_login);
		ll_countryCode = (LinearLayout) findViewById(com.synoria.trip.R.id.ll_region);
		txt_countryCode = (TextView) findViewById(com.synoria.trip.R.id.txt_region);
		((TextView)findViewById(R.id.top_bar_title)).setText(R.string.sLogin);
		mobileEt = (EditText) findViewById(com.synoria.trip.R.id.et_username);
		mobileEt.setOnEditorActionListener(sloginListener);
		Locale locale = Tools.getAppLocale();
		nationalAbb = locale.getCountry();
		
		// The saved value has the form "<abbr>-<code>=<mobile>". For example, "FR-+33=612345678"
		// gives nationalAbb "FR", the label "<name>  +33" and the mobile "612345678". An empty
		// value keeps the locale country and the layout's default label.
		String regionCodeMobile = SettingUtil.getInstance().getRegionCodeMobile();
		if(!regionCodeMobile.equals("")){
			String[] regionCode = regionCodeMobile.split("=");
			String[] national = regionCode[0].split("-");
			nationalAbb = national[0];
			String countryName = IDDCodeUtils.getCountryName(context, nationalAbb);
			String countryCode = national[1];
			String mobile = regionCode[1];
			txt_countryCode.setText(countryName+split+countryCode);
			mobileEt.setText(mobile);
		}
		
		passwordEt = (EditText) findViewById(com.synoria.trip.R.id.et_password);
		passwordEt.setTypeface(Typeface.DEFAULT);
		// The password starts masked; the visibility icon swaps this transformation later.
		passwordEt.setTransformationMethod(new PasswordTransformationMethod());
		passwordEt.setOnEditorActionListener(sloginListener);
		login = (Button) findViewById(com.synoria.trip.R.id.login);
		register = (Button) findViewById(com.synoria.trip.R.id.register);
		clickListener();

	}
	
	private TextView.OnEditorActionListener sloginListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isConsume = false;
			// Runs for the Done action or an Enter key-down from either the mobile field or the
			// password field.
			if(actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)){
				String countryCodeStr = txt_countryCode.getText().toString().trim();
				// Keeps the label from its first '+', so "France  +33" gives "+33"; the label
				// needs a '+' for this to work.
				String countryCode = countryCodeStr.substring(countryCodeStr.indexOf("+"));
				String mobileStr = mobileEt.getText().toString().trim();
				String passwordStr = passwordEt.getText().toString().trim();
				
				// Each failed check shows a toast and returns true, so the action is consumed
				// without logging in.
				if (TextUtils.isEmpty(mobileStr)) {
					Toast.makeText(context, R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
					return true;
				}
				
				// A value that does not parse as a long leaves 0, and that 0 is what isPhoneNumber
				// checks.
				long phoneNum = 0;
				try {
					phoneNum = Long.parseLong(mobileStr);
				} catch (Exception e) {
				}
				if (!Tools.isPhoneNumber(nationalAbb, phoneNum)) {
					Toast.makeText(context, R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
					return true;
				}
				
				if (TextUtils.isEmpty(passwordStr)) {
					Toast.makeText(context, R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
					return true;
				}
				
				// Length is counted after trimming; 6 to 16 characters inclusive are accepted.
				if (passwordStr.length()<6||passwordStr.length()>16) {
					Toast.makeText(context, R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
					return true;
				}
				
				// The password goes through SHA1Util.Md5 before it is passed to UserLogic.login.
				UserLogic.login(SHA1Util.Md5(passwordStr), mobileStr, countryCode,nationalAbb, context, new UserLogic.LoginCallBack() {
					
					@Override
					public void loginSuccess() {
						// With isFromNavi set, this screen closes; otherwise UserLogic opens the
						// next screen with the two flags. The progress dialog is dismissed in both
						// callbacks.
						if (isFromNavi) {
							finish();
						}else{
							UserLogic.startActivity(context, isSubmit,isSendPhotoAndText);
						}
						DialogShowLogic.dimissDialog();
					}
					
					@Override
					public void loginFailure() {
						UserLogic.activityFinish(context);
						DialogShowLogic.dimissDialog();
					}
				});
				
				isConsume = true;
			}
			// Any other editor action returns false, so the field's default handling still runs.
			return isConsume;
		}
	};

	private void clickListener() {
		ll_countryCode.setOnClickListener(this);
		// Only the digits 0 to 9 can be entered, while the keyboard shown is of the phone type.
		mobileEt.setKeyListener(new NumberKeyListener() {

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
				return numberChars;
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		findViewById(com.synoria.trip.R.id.txt_forgetpass).setOnClickListener(this);
		findViewById(com.synoria.trip.R.id.ll_login).setOnClickListener(this);
		// Returns false, so the touch still reaches the layout's click handling after the keyboard
		// is hidden.
		ll_login.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Tools.hideKeyBoard(context);
				return false;
			}
		});
		icon_show_password.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancelled is accepted, such as the RESULT_OK that IDDCodeActivity
		// sends.
		if (resultCode!=RESULT_CANCELED) {
			switch (requestCode) {
			case REGION:
				// The label and the abbreviation are updated together, so validation and the login
				// request both use the picked country.
				txt_countryCode.setText(data.getStringExtra("info"));
				nationalAbb = data.getStringExtra("nationalAbb");
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.synoria.trip.R.id.ll_region:
			Intent intent = new Intent(context,IDDCodeActivity.class); 
			startActivityForResult(intent, REGION);
			break;
			
		case com.synoria.trip.R.id.register:
			// Forwards the three flags so registration can continue the same way, then closes this
			// screen.
			Intent regtIntent = new Intent(context, RegisterActivity.class);
			regtIntent.putExtra("isSubmit", isSubmit);
			regtIntent.putExtra("isSendPhotoAndText", isSendPhotoAndText);
			regtIntent.putExtra("isFromNavi", isFromNavi);
			context.startActivity(regtIntent);
			finish();
			break;
			
		case com.synoria.trip.R.id.icon_show_password:{ //显示、隐藏密码
		    // mbDisplayFlg true means the password is currently shown; each branch switches to the
		    // other state, and the flag flips afterwards.
		    if(mbDisplayFlg) {//隐藏密码
		    	passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    	// The cursor is moved to the end of the text after the transformation is swapped.
		    	passwordEt.setSelection(passwordEt.getText().length());
		    	icon_show_password.setImageResource(com.synoria.trip.R.drawable.icon_show_password_open);
		    } else {//显示密码
		    	passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//置换密码
		    	passwordEt.setSelection(passwordEt.getText().length());
		    	// The visible-state icon is taken from the themed attributes at index 422.
		    	icon_show_password.setImageDrawable(typedArray.getDrawable(422));
		    }
		    mbDisplayFlg = !mbDisplayFlg;
			break;}
		
		case com.synoria.trip.R.id.txt_forgetpass:
			context.startActivity(new Intent(context, FindPassActivity.class));
			break;
			
		case com.synoria.trip.R.id.login:
			// Disabled to block repeated taps; every early break and both login callbacks turn it
			// back on.
			login.setClickable(false);
			Tools.hideKeyBoard(this);
			// These are the same checks as in the editor listener, in the same order, but a
			// failure here breaks out of the switch instead of returning.
			String countryCodeStr = txt_countryCode.getText().toString().trim();
			String countryCode = countryCodeStr.substring(countryCodeStr.indexOf("+"));
			String mobileStr = mobileEt.getText().toString().trim();
			long phoneNum = 0;
			try {
				phoneNum = Long.parseLong(mobileStr);
			} catch (Exception e) {
			}
			String passwordStr = passwordEt.getText().toString().trim();
			
			if (TextUtils.isEmpty(mobileStr)) {
				Toast.makeText(context, R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
				login.setClickable(true);
				break;
			}
			
			if (!Tools.isPhoneNumber(nationalAbb, phoneNum)) {
				Toast.makeText(context, R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
				login.setClickable(true);
				break;
			}
			
			if (TextUtils.isEmpty(passwordStr)) {
				Toast.makeText(context, R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
				login.setClickable(true);
				break;
			}
			
			if (passwordStr.length()<6||passwordStr.length()>16) {
				Toast.makeText(context, R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
				login.setClickable(true);
				break;
			}
			
			UserLogic.login(SHA1Util.Md5(passwordStr), mobileStr, countryCode,nationalAbb, context, new UserLogic.LoginCallBack() {
				
				@Override
				public void loginSuccess() {
					login.setClickable(true);
					if (isFromNavi) {
						finish();
					}else{
						UserLogic.startActivity(context, isSubmit,isSendPhotoAndText);
					}
					DialogShowLogic.dimissDialog();
				}
				
				@Override
				public void loginFailure() {
					login.setClickable(true);
					UserLogic.activityFinish(context);
					DialogShowLogic.dimissDialog();
				}
			});
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the typed array obtained in onCreate; it must not be used after this point.
		typedArray.recycle();
	}

}
