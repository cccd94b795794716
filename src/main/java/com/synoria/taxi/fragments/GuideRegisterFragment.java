/*
 * Collects a new account's phone, nickname, password (entered twice), email, gender, region and
 * agreement to the terms, and checks them in a fixed order. If every check passes, it builds a
 * UserInfoBean with a hashed password and hands it to GuideUserLogic.regist together with the
 * current country abbreviation. The region picker activity returns the region display text and
 * abbreviation through onActivityResult. Registration results arrive through a callback that posts
 * to a Handler, and that Handler resets the form, dismisses the dialog, re-enables submit and
 * informs the host's GuideRegistCallback. A second Handler scrolls the form so that a newly
 * focused field is in view.
 */
package com.synoria.taxi.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.taxi.activitys.IDDCodeActivity;
import com.synoria.taxi.activitys.UserAgreementActivity;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.DelEditText;

import java.util.Locale;

public class GuideRegisterFragment extends Fragment implements View.OnClickListener{
	
    private DelEditText regis_et_phone;
    private DelEditText regis_et_nick;
    private DelEditText regis_et_pass;
    private DelEditText regis_et_pass_confirm;
    private DelEditText regis_et_email;
    private TextView txt_agree;
    private RadioGroup regis_rg_gender;
    private TextView register_submit;
    private Intent intent;
    private View ll_region;
    private TextView txt_region;
    /**
     * Country abbreviation used both for phone validation and for registration. It starts from the
     * app locale and is replaced by whatever the region picker returns.
     */
    private String nationalAbb;
    private ScrollView top_scrollview;
    private CheckBox cb;

    /**
     * 1 for the male button and 2 for the female button; it only counts once genderChosen is true.
     */
    private int iGender;
    private String sPassword;
    private String sMobile;
    private String sEmail;
    private String sNick;
    private String sCountryCode;
    
    /**
     * Request code that onActivityResult matches to read the region picker's "info" and
     * "nationalAbb" extras.
     */
    private final int REGION = 301;
    private final int HANDLER_REGISTSUCCESS = 101;
    private final int HANDLER_REGISTFAILLURE = 102;
	private UserInfoBean bean;
    /**
     * Scroll handler; each message carries a focused field's top offset as an Integer in obj.
     */
    private Handler messageHandler;
	/**
	 * Set by the gender radio listener; create() refuses to submit until it is true.
	 */
	private boolean genderChosen;
    /**
     * The host must set this before a registration result is handled, because the result handler
     * calls it without a null check.
     */
    private GuideRegistCallback guideRegistCallback;
    public void setGuideRegistCallback(
			GuideRegistCallback guideRegistCallback) {
		this.guideRegistCallback = guideRegistCallback;
	}
    public GuideRegisterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated without a parent; the returned view becomes the fragment's root and is reused
    	// by initView after registration.
    	View view = inflater.inflate(R.layout.fragment_register, null);
    	initView(view);
        return view;
    }
    
    private void initView(View view) {
    	// Bound to the looper of the calling thread, so scroll messages run where views may be
    	// touched. initView runs again after each registration, which re-creates this handler and
    	// re-attaches every listener.
    	Looper looper = Looper.myLooper();
        messageHandler = new MessageHandler(looper);
        cb = (CheckBox) view.findViewById(R.id.check);
        top_scrollview = (ScrollView) view.findViewById(R.id.top_scrollview);
        regis_et_phone = (DelEditText) view.findViewById(R.id.regis_et_phone);
        regis_et_nick = (DelEditText) view.findViewById(R.id.regis_et_nick);
        regis_et_pass = (DelEditText) view.findViewById(R.id.regis_et_pass);
        regis_et_pass_confirm = (DelEditText) view.findViewById(R.id.regis_et_pass_confirm);
        regis_et_pass.setTypeface(Typeface.DEFAULT);
        // Both password fields are masked with PasswordTransformationMethod and keep the default
        // typeface.
        regis_et_pass.setTransformationMethod(new PasswordTransformationMethod());
        regis_et_pass_confirm.setTypeface(Typeface.DEFAULT);
        regis_et_pass_confirm.setTransformationMethod(new PasswordTransformationMethod());
        
        txt_agree = (TextView) view.findViewById(R.id.txt_agree);
        
        regis_et_email = (DelEditText) view.findViewById(R.id.regis_et_email);
        regis_rg_gender = (RadioGroup) view.findViewById(R.id.regis_rg_gender);
        register_submit = (TextView) view.findViewById(R.id.register_submit);
        ll_region = view.findViewById(R.id.ll_region);
        txt_region = (TextView) view.findViewById(R.id.txt_region);
        // The default abbreviation is the locale's country. A bare "en" locale has an empty
        // country, so "US" is used instead; for example "en" gives "US", while "en_GB" gives "GB".
        Locale locale = Tools.getAppLocale();
        nationalAbb = locale.getCountry();
        if(locale.toString().equals("en"))
        {
        	nationalAbb = "US";
        }
        
        clickListener(view);
	}
    
    private void clickListener(View view)
    {
    	// The phone field takes only the digits 0-9 and shows a phone keypad. This keeps
    	// Long.parseLong in create() from meeting letters.
    	regis_et_phone.setKeyListener(new NumberKeyListener(){
    	    @Override
    	    protected char[] getAcceptedChars() {
    	        return new char[] { '1','2','3','4','5','6', '7', '8', '9','0' };
    	    }

    	    @Override
    	    public int getInputType() {
    	        return android.text.InputType.TYPE_CLASS_PHONE;
    	    }
    	});
    	
        txt_agree.setOnClickListener(this);
        
        regis_rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Any other id leaves iGender unchanged, but genderChosen is still set below.
				switch(checkedId)
				{
					case R.id.male_btn:
						iGender = 1;
						break;
					case R.id.female_btn:
						iGender = 2;
						break;
				}
				genderChosen = true;
			}
	    });
        // Every text field reports focus gains to the scroll handler and triggers create() on Done
        // or Enter.
        regis_et_pass_confirm.setOnEditTextFocusListener(onEditTextFocusListener);
        regis_et_pass.setOnEditTextFocusListener(onEditTextFocusListener);
        regis_et_nick.setOnEditTextFocusListener(onEditTextFocusListener);
        regis_et_phone.setOnEditTextFocusListener(onEditTextFocusListener);
        regis_et_email.setOnEditTextFocusListener(onEditTextFocusListener);
        
        regis_et_pass_confirm.setOnEditorActionListener(sregistListener);
        regis_et_pass.setOnEditorActionListener(sregistListener);
        regis_et_nick.setOnEditorActionListener(sregistListener);
        regis_et_phone.setOnEditorActionListener(sregistListener);
        regis_et_email.setOnEditorActionListener(sregistListener);
        register_submit.setOnClickListener(this);
        ll_region.setOnClickListener(this);
        // Tapping the root layout's background hides the soft keyboard.
        view.findViewById(R.id.rl_regis).setOnClickListener(this);
    }
    
	private DelEditText.OnEditTextFocusListener onEditTextFocusListener = new DelEditText.OnEditTextFocusListener() {
		
		@Override
		public void onEditTextFocus(View v,boolean hasFocus) {
			// Only gaining focus scrolls. v.getTop() is the field's offset inside its parent, and
			// MessageHandler turns it into the scroll position.
			if(hasFocus)
			{
				android.os.Message message = android.os.Message.obtain();
				message.obj = v.getTop();
				messageHandler.sendMessage(message);
			}
			
		}
	};
    @Override
    public void onClick(View v) 
    {
        switch(v.getId())
        {
            // Both ids lead to the same validation and submit path.
            case R.id.register_submit:
            case R.id.txt_create:
                create();
                break;
            case R.id.ll_region:
                intent = new Intent(getActivity(), IDDCodeActivity.class);
                // The picker's answer comes back in onActivityResult under REGION.
                startActivityForResult(intent, REGION);
                break;
            case R.id.txt_agree:
                intent = new Intent(getActivity(), UserAgreementActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.rl_regis:
            	Tools.hideKeyBoard(getActivity());
            	break;
        }
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		// A resultCode of 0 (Activity.RESULT_CANCELED) keeps the current region text and
		// abbreviation. The "info" text must contain "+", because create() slices the country code
		// from it.
		if(resultCode != 0)
		{
				
			switch(requestCode)
			{
			case REGION:
				txt_region.setText(data.getStringExtra("info"));				
				nationalAbb=data.getStringExtra("nationalAbb");
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
    
	private TextView.OnEditorActionListener sregistListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		{
			// Fires on the IME Done action or on an Enter key-down. Returning true marks the event
			// handled; any other action falls through with false.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) 
			{
				create();
				return true;
			}
			return false;
		}
	};


    private void create()
    {
    	Tools.hideKeyBoard(getActivity());
    	String phone = regis_et_phone.getText().toString().trim();
    	String pass = regis_et_pass.getText().toString().trim();
        String pass_confirm = regis_et_pass_confirm.getText().toString().trim();
        String email = regis_et_email.getText().toString().trim();
        String nick = regis_et_nick.getText().toString().trim();
        // phoneNum stays 0 when parsing fails, for example on a 20-digit number that overflows a
        // long, so such input fails the isPhoneNumber check.
        long phoneNum = 0;
        try {
            phoneNum = Long.parseLong(phone);
        } catch (Exception e) {
        }
        // Checks stop at the first failure and show one toast. The order is: phone empty, phone
        // valid for nationalAbb, email, nickname non-empty and free of emoji, gender, password
        // non-empty, password length, confirmation match, terms checkbox.
        if("".equals(phone))
        {
            Toast.makeText(getActivity(), com.common.utils.R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
            return;
        }
        else if(!Tools.isPhoneNumber(nationalAbb, phoneNum))
        {
            Toast.makeText(getActivity(), com.common.utils.R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
            return;
        }
        else if("".equals(email) || !Tools.isEmail(email)){
		    Toast.makeText(getActivity(), com.common.utils.R.string.sAlertInputCorrectEmail, Toast.LENGTH_SHORT).show();
		    return;
        }
        else if("".equals(nick) || Tools.containsEmoji(nick))
        {
            Toast.makeText(getActivity(), com.common.utils.R.string.sAlertInputNickname, Toast.LENGTH_SHORT).show();
            return;
        }
        else if(!genderChosen)
        {
        	Toast.makeText(getActivity(), com.common.utils.R.string.sAlertInputGender, Toast.LENGTH_SHORT).show();
        	return;
        }
        else if("".equals(pass)){
		    Toast.makeText(getActivity(), com.common.utils.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
		    return;
        }
        else if(pass.length()<6 || pass.length()>16){
        	Toast.makeText(getActivity(), com.common.utils.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
        	 return;
        }
        else if(!pass.equals(pass_confirm))
        {
            Toast.makeText(getActivity(), com.common.utils.R.string.sAlertWrongPassword, Toast.LENGTH_SHORT).show();
            return;
        }
        else if (cb.isChecked() == false){
        	Toast.makeText(getActivity(), com.common.utils.R.string.sAlertAgreeTerms, Toast.LENGTH_SHORT).show();
        	return;
        }
        bean = new UserInfoBean();
        String regionText = txt_region.getText().toString();
        // The country code runs from the first "+" to the end, so "Region +44" gives "+44". With
        // no "+", indexOf returns -1 and substring throws.
        sCountryCode = regionText.substring(regionText.indexOf("+"));
        Debuglog.i("sCountryCode",sCountryCode);
        bean.setCountryCode(sCountryCode);
        sMobile = phone;
        bean.setMobile(sMobile);
        sEmail = email;
        bean.setEmail(sEmail);
        sNick = nick;
        bean.setNickName(sNick);
        bean.setGender(iGender);
        // Only the output of SHA1Util.Md5 for the trimmed password goes into the bean, never the
        // typed text.
        sPassword = SHA1Util.Md5(pass);
        bean.setPassword(sPassword);
        // Disabled until the handler processes either a success or a failure message, which blocks
        // repeat taps on the button.
        register_submit.setClickable(false);
        // Both callbacks only post messages, so all view and host updates happen in
        // handler.handleMessage.
        GuideUserLogic.regist(bean, getActivity(),nationalAbb, new GuideUserLogic.RegisterCallBack() {
			
			@Override
			public void registSuccess() {
				StaticRecordLogic.getInstance().addRecord(100000002);
				handler.sendMessage(handler.obtainMessage(HANDLER_REGISTSUCCESS));
			}
			
			@Override
			public void registFailure(boolean isSucess) {
			        // The flag is boxed into msg.obj and unboxed again by the handler.
			        handler.sendMessage(handler.obtainMessage(HANDLER_REGISTFAILLURE,isSucess));
			}
		});
	}
    private void clearData() {
    	regis_et_phone.getText().clear();
		regis_et_nick.getText().clear();
		regis_et_pass.getText().clear();
		regis_et_pass_confirm.getText().clear();
		regis_et_email.getText().clear();
		regis_rg_gender.clearCheck();
	}
    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * creates the fragment.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch(msg.what){
    		case HANDLER_REGISTSUCCESS:
    			clearData();
    			// After the fields are cleared, initView re-finds the views, re-attaches the
    			// listeners and resets nationalAbb from the locale. This step is skipped if the
    			// view is already gone.
    			View view = getView();
    			if (view != null) {
    				initView(view);
    			}
    			DialogShowLogic.dimissDialog();
    			guideRegistCallback.registSuccess();
	        	register_submit.setClickable(true);
    			break;
    		case HANDLER_REGISTFAILLURE:
    			// A true flag resets the form just as success does. In both cases the login
    			// settings are reset through Tools.loginoutSetting and the flag is passed to the
    			// host unchanged.
    			boolean result = (Boolean) msg.obj;
    			if(result){
        			clearData();
        			View regisview = getView();
        			if (regisview != null) {
        				initView(regisview);
        			}
        		}
    			Tools.loginoutSetting(SynoriaApplication.getInstance().getApplicationContext());
    			guideRegistCallback.registFailure(result);
    			DialogShowLogic.dimissDialog();
	        	register_submit.setClickable(true);
    			break;
    		}
    	}
    };
    /**
     * In landscape it scrolls exactly to the field's top; in portrait it leaves 100 px above it,
     * so a field at 450 scrolls to 350.
     */
    class MessageHandler extends Handler{
    	
    	public MessageHandler(Looper looper) {
			super(looper);
		}
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		if(Tools.isLandscape(getActivity()))
    		{
    			top_scrollview.scrollTo(0, (Integer)msg.obj);
    		}
    		else{
    			top_scrollview.scrollTo(0, (Integer)msg.obj-100);
    		}
    	
    	}
    }
    
    /**
     * Implemented by the host; registFailure receives GuideUserLogic's flag unchanged.
     */
    public interface GuideRegistCallback{
    	public void registSuccess();
    	public void registFailure(boolean isRegistSuccess);
    }
}
