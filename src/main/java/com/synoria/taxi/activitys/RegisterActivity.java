/*
 * Runs a sign-up form: it reads launch flags, validates the phone, email, nickname, gender,
 * password and agreement fields in a fixed order, then builds a UserInfoBean and passes it to
 * GuideUserLogic or UserLogic depending on the "tip" extra. The region picker (IDDCodeActivity)
 * returns the display text and country abbreviation through onActivityResult, and create() takes
 * the dialling code from that text. When any text field gains focus, its top offset is posted to a
 * Handler on this thread, which scrolls the ScrollView to bring that field into view.
 */
package com.synoria.taxi.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.TipEvent;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.Tools;
import com.synoria.views.MarqueeTextView;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shared by toasts, intents and the nested MessageHandler, which uses it for its landscape
	 * check.
	 */
	private Context context = this;
	private EditText regis_et_phone,regis_et_pass,regis_et_pass_confirm;//手机号,密码,重复输入密码
	private EditText regis_et_email,regis_et_nick;//邮箱,昵称
	private CheckBox cb;//协议复选
	private TextView txt_agree;//查看协议 
	private RadioGroup regis_rg_gender;//性别(单选按钮)
	private Intent intent;
	/**
	 * Only assigned in create(), after every check has passed, as copies of the values put into
	 * the bean.
	 */
	private String sMobile,sPassword,sEmail,sNick,sCountryCode;
	/**
	 * Country abbreviation given to Tools.isPhoneNumber and to the registration call; it starts
	 * from the app locale and is replaced by the region picker's result.
	 */
	private String nationalAbb;//国家缩写
	/**
	 * 1 for male and 2 for female, set by the gender radio listener; it stays 0 until a button is
	 * checked.
	 */
	private int iGender;//性别
	private TextView register_submit;//提交注册
	private boolean genderChosen ;//是否选择性别的判断
	/**
	 * Launch flags: tip selects the GuideUserLogic path, while isFromNavi, isSubmit and
	 * isSendPhotoAndText decide what the UserLogic path does after success.
	 */
	private boolean isSubmit,tip,isFromNavi;
	private boolean isSendPhotoAndText;
	private TextView txt_region;
	/**
	 * Request code for the region picker, matched again in onActivityResult.
	 */
	private final int REGION = 301;//所在地区
	private ScrollView top_scrollview;
	private View ll_region;
	private MarqueeTextView titleTv;
	private UserInfoBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Each flag defaults to false when the extra is absent.
		isSubmit = getIntent().getBooleanExtra("isSubmit", false);
		tip = getIntent().getBooleanExtra("tip", false);
		isFromNavi = getIntent().getBooleanExtra("isFromNavi", false);
		isSendPhotoAndText=getIntent().getBooleanExtra("isSendPhotoAndText",false);

        titleTv = (MarqueeTextView) findViewById(com.common.utils.R.id.top_bar_title);
        titleTv.setText(com.common.utils.R.string.sRegister);

		initView();
		// Shown on every creation; its OK button does nothing beyond closing the dialog.
		showNickNameWarning();
	}

    private void showNickNameWarning() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(com.common.utils.R.string.sNickNameWarning).setCancelable(true)
                .setPositiveButton(com.common.utils.R.string.sOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

	/**
	 * Shared by all five text fields: it sends the focused view's top offset as an Integer to
	 * messageHandler, which does the scroll later on the same looper.
	 */
	private View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				Message message = Message.obtain();
				message.obj = v.getTop();
				messageHandler.sendMessage(message);
			}
		}
	};
	private Handler messageHandler;

	private void initView() {
		// initView runs from onCreate, so this is the main looper and handleMessage can touch
		// views.
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);

		cb = (CheckBox) findViewById(R.id.check);
		top_scrollview = (ScrollView) findViewById(R.id.top_scrollview);
		regis_et_phone=(EditText) findViewById(R.id.regis_et_phone);
		regis_et_nick=(EditText) findViewById(R.id.regis_et_nick);
		regis_et_pass=(EditText) findViewById(R.id.regis_et_pass);
		regis_et_pass_confirm=(EditText) findViewById(R.id.regis_et_pass_confirm);
		//更改字体	
		regis_et_pass.setTypeface(Typeface.DEFAULT);
		// A new PasswordTransformationMethod masks both password fields while they keep the
		// default typeface.
		regis_et_pass.setTransformationMethod(new PasswordTransformationMethod());
		regis_et_pass_confirm.setTypeface(Typeface.DEFAULT);
		regis_et_pass_confirm.setTransformationMethod(new PasswordTransformationMethod());
		txt_agree=(TextView) findViewById(R.id.txt_agree);
		regis_et_email=(EditText) findViewById(R.id.regis_et_email);
		regis_rg_gender=(RadioGroup) findViewById(R.id.regis_rg_gender);
		register_submit =(TextView) findViewById(R.id.register_submit);
		ll_region=findViewById(R.id.ll_region);
		txt_region=(TextView) findViewById(R.id.txt_region);
		Locale locale = Tools.getAppLocale();
		nationalAbb=locale.getCountry();
		// A bare "en" locale has an empty country, so it is mapped to "US"; "zh_CN", for example,
		// gives "CN" directly.
		if(locale.toString().equals("en")){
			nationalAbb = "US";
		}
		clickListener();
	}
	private void clickListener() {
		// Accepts only the digits 0 to 9 while reporting a phone input type, so the text can
		// normally be parsed as a long in create().
		regis_et_phone.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return new char[]{ '1','2', '3', '4', '5','6','7','8','9','0'};
			}
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}
		});
		txt_agree.setOnClickListener(this);
		
		regis_rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unmatched id leaves iGender unchanged but still marks a gender as chosen
				// below.
				switch (checkedId) {
				case R.id.male_btn:
					iGender=1;
					break;
				case R.id.female_btn:
					iGender=2;
					break;
				default:
					break;
				}
				genderChosen = true;
				
			}
		});
		regis_et_pass_confirm.setOnFocusChangeListener(listener);
		regis_et_pass.setOnFocusChangeListener(listener);
		regis_et_nick.setOnFocusChangeListener(listener);
		regis_et_phone.setOnFocusChangeListener(listener);
		regis_et_email.setOnFocusChangeListener(listener);
		register_submit.setOnClickListener(this);
		ll_region.setOnClickListener(this);
		findViewById(R.id.rl_regis).setOnClickListener(this);
		findViewById(R.id.txt_create).setOnClickListener(this);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than 0 (RESULT_CANCELED) is accepted; "info" becomes the region text
		// that create() later cuts at "+".
		if (resultCode!= 0) {
			switch (requestCode) {
			case REGION:
				
				txt_region.setText(data.getStringExtra("info"));
				nationalAbb = data.getStringExtra("nationalAbb");
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_region:
			intent=new Intent(context, IDDCodeActivity.class);
			startActivityForResult(intent, REGION);
			break;
		// Both the create text and the submit button run the same validation and registration.
		case R.id.txt_create:
		case R.id.register_submit:
			create();
			break;
		// A tap on the background container only hides the soft keyboard.
		case R.id.rl_regis:
			Tools.hideKeyBoard(context);
			break;
		case R.id.txt_agree:
			intent=new Intent(context, UserAgreementActivity.class);
			intent.putExtra("type",1);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	private void create(){
		String phone=regis_et_phone.getText().toString().trim();
		String pass=regis_et_pass.getText().toString().trim();
		String pass_confirm=regis_et_pass_confirm.getText().toString().trim();
		String email=regis_et_email.getText().toString().trim();
		String nick=regis_et_nick.getText().toString().trim();
		// Stays 0 when parsing fails, for example with 20 digits, which exceed a long, and 0 is
		// then what Tools.isPhoneNumber checks.
		long phoneNum = 0;
		try {
			phoneNum = Long.parseLong(phone);
		} catch (Exception e) {
		}
		// Checks run in order: phone present, phone valid for nationalAbb, email, nickname
		// non-empty and without emoji, gender chosen, password present, password length,
		// confirmation match, then agreement. The first failure shows its toast and returns.
		if ("".equals(phone)) {
			Toast.makeText(context, com.common.utils.R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
			return;
		}else
			
		if(!Tools.isPhoneNumber(nationalAbb,phoneNum)){
			Toast.makeText(context, com.common.utils.R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
			return;
		}
		else
		if ("".equals(email)||!Tools.isEmail(email)) {
			Toast.makeText(context, com.common.utils.R.string.sAlertInputCorrectEmail, Toast.LENGTH_SHORT).show();
			return;
		}else
		if ("".equals(nick) || Tools.containsEmoji(nick)) {
			Toast.makeText(context, com.common.utils.R.string.sAlertInputNickname, Toast.LENGTH_SHORT).show();
			return;
		}
		else
		if (!genderChosen) {
			Toast.makeText(context, com.common.utils.R.string.sAlertInputGender, Toast.LENGTH_SHORT).show();
			return;
		}else
		if ("".equals(pass)) {
			Toast.makeText(context, com.common.utils.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
			return;
		}else
		if ((pass.length()<6)||(pass.length()>16)) {
			Toast.makeText(context, com.common.utils.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
			return;
		}
		else
		if (!pass.equals(pass_confirm)) {
			Toast.makeText(context, com.common.utils.R.string.sAlertWrongPassword, Toast.LENGTH_SHORT).show();
			return;
		}
		else
		if (!cb.isChecked()) {
			Toast.makeText(context, com.common.utils.R.string.sAlertAgreeTerms, Toast.LENGTH_SHORT).show();
			return;
		}

		bean = new UserInfoBean();
		String region=txt_region.getText().toString();
		// Takes everything from the first "+" to the end, so "China +86" gives "+86"; the region
		// text must contain a "+" for this to succeed.
		sCountryCode=region.substring(region.indexOf("+"));
		Debuglog.i("sCountryCode", sCountryCode);
		bean.setCountryCode(sCountryCode);
		sMobile = phone;
		bean.setMobile(sMobile);
		sEmail=email;
		bean.setEmail(sEmail);
		sNick = nick;
		bean.setNickName(sNick);
		bean.setGender(iGender);
		// The bean carries only the SHA1Util.Md5 result of the trimmed password, never the typed
		// text.
		sPassword = SHA1Util.Md5(pass);
		bean.setPassword(sPassword);
		// On success, or on failure with result true, this path posts a TipEvent and closes the
		// screen; failure with false only dismisses the dialog and leaves the form open.
		if (tip) {
			GuideUserLogic.regist(bean, context, nationalAbb, new GuideUserLogic.RegisterCallBack() {

				@Override
				public void registSuccess() {
					DialogShowLogic.dimissDialog();
					EventBus.getDefault().post(new TipEvent());
					finish();
				}

				@Override
				public void registFailure(boolean result) {
					DialogShowLogic.dimissDialog();
					if (result) {
						EventBus.getDefault().post(new TipEvent());
						finish();
					}
				}
			});
		}else {
			// On success this path either finishes (isFromNavi) or hands isSubmit and
			// isSendPhotoAndText to UserLogic.startActivity; failure with true calls
			// UserLogic.activityFinish. In both cases the dialog is dismissed.
			UserLogic.regist(bean, context, nationalAbb, new UserLogic.RegisterCallBack() {
				
				@Override
				public void registSuccess() {
					if(isFromNavi){
						finish();
					}else{
						UserLogic.startActivity(context, isSubmit, isSendPhotoAndText);
					}
					DialogShowLogic.dimissDialog();
				}
				
				@Override
				public void registFailure(boolean result) {
					if (result) {
						UserLogic.activityFinish(context);
					}
					DialogShowLogic.dimissDialog();
					
				}
			});
		}
	}
	/**
	 * Created in initView with the current looper and fed only by the shared focus listener.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Landscape scrolls exactly to the field's top; portrait scrolls 100 pixels less, so a
			// field at top 450 puts the view at 350, leaving room above it.
			if (Tools.isLandscape(context))
			 top_scrollview.scrollTo(0, ((Integer)msg.obj).intValue());			
			else {
				
				top_scrollview.scrollTo(0, ((Integer)msg.obj).intValue()-100);
			}
		}
	}
}
