/*
 * Shows either a login form (country code, digits-only mobile, masked password) or a logged-in
 * panel (avatar, nickname, logout), chosen by whether the stored user id is positive. A login
 * starts from the button or from the keyboard's done/Enter action. It checks the input, hashes the
 * password with SHA1Util.Md5 and calls GuideUserLogic.login. Its callbacks notify the host's
 * GuideLoginSuccessCallback and post messages to a Handler, which swaps the panels and dismisses
 * the progress dialog. Logout follows the same path. The country picker answers through
 * onActivityResult with the REGION request code.
 */
package com.synoria.taxi.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.bean.FollowerBean;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.UserOperDb;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.services.PushService;
import com.synoria.taxi.activitys.FindPassActivity;
import com.synoria.taxi.activitys.IDDCodeActivity;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.List;
import java.util.Locale;

/**
 * The host must call setGuideLoginSuccessCallback before any login or logout finishes, because
 * both the login callbacks and the handler call the callback without a null check.
 */
public class GuideLoginFragment  extends  Fragment implements View.OnClickListener{
	private EditText mobileEt, passwordEt;
	/**
	 * False while the password is masked; it flips on each tap of the eye icon.
	 */
	private boolean mbDisplayFlg;
	private SimpleDraweeView userHead;
	private TextView nickName;
	private Button login, register,loginOut;// loginOut
	/**
	 * Separator between the country name and its dial code in txt_countryCode; login later reads
	 * the code back by taking the text from the first '+'.
	 */
	private String split = "  ";
	private TextView txt_countryCode;
	private RelativeLayout view_loginout; 
	private LinearLayout view_login,ll_countryCode;
	
	private ImageView icon_show_password;
	private Button forget_password;
	/**
	 * Country abbreviation sent with each login. It starts as the app locale's country, is
	 * replaced by the stored region string in setPhoneNumber, and is replaced again by the picker
	 * result.
	 */
	private String nationalAbb;
	private ViewPager viewPager;
	private final int REGION = 301;
	private GuideLoginSuccessCallback guideLoginSuccessCallback;
	public void setGuideLoginSuccessCallback(GuideLoginSuccessCallback guideLoginSuccessCallback) {
		this.guideLoginSuccessCallback = guideLoginSuccessCallback;
	}
	/**
	 * loginSuccess and loginFailure run inside the login callbacks before the handler message is
	 * sent; loginOut runs from the handler for both logout outcomes.
	 */
	public interface GuideLoginSuccessCallback{
		public void loginSuccess();
		public void loginFailure(String error);
		public void loginOut();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.trip.R.layout.fragment_guide_login, null);
		initView(view);
		return view;
	}
	/**
	 * Picks the visible panel from the stored user id (greater than 0 means logged in) and
	 * refreshes avatar and nickname; it is public so the host can resync the panels.
	 */
	public void loginSuccessView(){
		if(SettingUtil.getInstance().getUserId()>0){
			view_login.setVisibility(View.GONE);
			view_loginout.setVisibility(View.VISIBLE);
		}else{
			view_login.setVisibility(View.VISIBLE);
			view_loginout.setVisibility(View.GONE);
		}
		setHeader();
		setNickName();
	}
	
	private void initView(View view) {
		// Looked up in the host activity rather than this fragment's view; the register button
		// switches it to page 1.
		viewPager = (ViewPager) getActivity().findViewById(com.synoria.trip.R.id.viewpager);
		view_login=(LinearLayout) view.findViewById(com.synoria.trip.R.id.view_login);
		view_loginout=(RelativeLayout) view.findViewById(com.synoria.trip.R.id.view_loginout);
		userHead=(SimpleDraweeView) view.findViewById(com.synoria.trip.R.id.userHead);
		nickName= (TextView) view.findViewById(com.synoria.trip.R.id.nickName);
		loginOut=(Button) view.findViewById(com.synoria.trip.R.id.loginOut);
		register=(Button) view.findViewById(com.synoria.trip.R.id.register);
		forget_password=(Button) view.findViewById(com.synoria.trip.R.id.forget_password);
		// Runs before the input fields are looked up, which works because it only touches the two
		// panels, userHead and nickName, all assigned above.
		loginSuccessView();
		icon_show_password = (ImageView) view.findViewById(com.synoria.trip.R.id.icon_show_password);
		ll_countryCode = (LinearLayout) view.findViewById(com.synoria.trip.R.id.ll_region);
		txt_countryCode = (TextView) view.findViewById(com.synoria.trip.R.id.txt_region); // countryCode
		mobileEt = (EditText) view.findViewById(com.synoria.trip.R.id.et_username);
		mobileEt.setOnEditorActionListener(sloginListener);
		
		setPhoneNumber();
		passwordEt = (EditText) view.findViewById(com.synoria.trip.R.id.et_password);
		passwordEt.setTypeface(Typeface.DEFAULT);
		passwordEt.setTransformationMethod(new PasswordTransformationMethod());
		passwordEt.setOnEditorActionListener(sloginListener);
		
		login = (Button) view.findViewById(com.synoria.trip.R.id.login);
		register = (Button) view.findViewById(com.synoria.trip.R.id.register);
		clickListener(view);
	}
	private final int HANDLER_LOGIN_SUCCESS = 101;
	private final int HANDLER_LOGIN_FAILURE = 102;
	private final int HANDLER_LOGINOUT_SUCCESS=103;
	private final int HANDLER_LOGINOUT_FAILURE=104;
	/**
	 * A Handler built with no Looper binds to the thread that constructs the fragment, so the
	 * panel changes triggered from login and logout callbacks run on that thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {	
			switch (msg.what) {
			// Re-enables the login button that the click path disabled, shows the logged-in panel
			// and clears the typed password.
			case HANDLER_LOGIN_SUCCESS:
				login.setClickable(true);
				DialogShowLogic.dimissDialog();
				view_login.setVisibility(View.GONE);
				view_loginout.setVisibility(View.VISIBLE);
				setHeader();
				setNickName();
				passwordEt.getText().clear();
				break;
			// Calls Tools.loginoutSetting with the application context and re-enables the button
			// so the user can retry.
			case HANDLER_LOGIN_FAILURE:
				login.setClickable(true);
				Tools.loginoutSetting(SynoriaApplication.getInstance().getApplicationContext());
				DialogShowLogic.dimissDialog();
				break;
			case HANDLER_LOGINOUT_SUCCESS:
				view_login.setVisibility(View.VISIBLE);
				view_loginout.setVisibility(View.GONE);
				guideLoginSuccessCallback.loginOut();
				DialogShowLogic.dimissDialog();
				break;
			// Behaves the same as a successful logout; the missing break only falls into default,
			// which does nothing.
			case HANDLER_LOGINOUT_FAILURE:
				view_login.setVisibility(View.VISIBLE);
				view_loginout.setVisibility(View.GONE);
				guideLoginSuccessCallback.loginOut();
				DialogShowLogic.dimissDialog();
			default:
				break;
			}
		}
	};
	public void setHeader(){
		// Reads the profile from the local database by the stored user id and falls back to the
		// placeholder drawable when no row exists or its image is empty.
		UserInfoBean user = UserOperDb.getInstance().getUserInfo(SettingUtil.getInstance().getUserId());
		if(user!=null&&!TextUtils.isEmpty(user.getImage())){
			ImageLoader.loadImage(userHead,user.getImage());
		}else{
			ImageLoader.loadDrawable(userHead,R.drawable.login_nophoto);
		}
		
	}
	/**
	 * Parses the stored "abbr-code=mobile" string. For example, "XX-+1=5551234" gives nationalAbb
	 * "XX", label "<name>  +1" and mobile "5551234". The code part needs a '+' for login to
	 * extract it later.
	 */
	public void setPhoneNumber() {
		Locale locale = Tools.getAppLocale();
		nationalAbb = locale.getCountry();
		String regionCodeMobile = SettingUtil.getInstance().getRegionCodeMobile();
		// With an empty stored value the locale country is kept and the label and mobile field are
		// left as they are.
		if (!regionCodeMobile.equals("")) {
			String []regionCode = regionCodeMobile.split("=");
			String country[] = regionCode[0].split("-");
			nationalAbb = country[0];
			String countryName = IDDCodeUtils.getCountryName(getActivity(), nationalAbb);
			String countryCode = country[1];
			String mobile = regionCode[1];
			txt_countryCode.setText( countryName  + split +countryCode);
			mobileEt.setText(mobile);
		}
	}
	/**
	 * When logged in with an empty nickname, the previous text stays in place.
	 */
	public void setNickName() {
		if(SettingUtil.getInstance().getUserId()>0){
			String nick= Tools.getNickName();
			if(!TextUtils.isEmpty(nick)){
				nickName.setText(nick);
			}
		}else{
			nickName.setText(R.string.sNickname);
		}
	}
	private void clickListener(View view) {
		forget_password.setOnClickListener(this);
		icon_show_password.setOnClickListener(this);
		ll_countryCode.setOnClickListener(this);
		// Only digits can be typed, and the phone input type asks the keyboard for a phone pad.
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
		loginOut.setOnClickListener(this);
		register.setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.txt_forgetpass).setOnClickListener(this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning early on cancel means data is only read when the picker set a result.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case REGION: {
			// The picker returns a ready-made label in "info" and the abbreviation in
			// "nationalAbb"; both replace the current values.
			txt_countryCode.setText(data.getStringExtra("info"));
			nationalAbb = data.getStringExtra("nationalAbb");
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void onClick(final View v) {
		
		switch (v.getId()) {
		case com.synoria.trip.R.id.ll_region:
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(new Intent(getActivity(), IDDCodeActivity.class), REGION);
			break;
		case com.synoria.trip.R.id.ll_login:
			Tools.hideKeyBoard(getActivity());
			break;
		case com.synoria.trip.R.id.register:
			viewPager.setCurrentItem(1);
			break;
		case com.synoria.trip.R.id.icon_show_password: {

			if (!mbDisplayFlg) {
				// First tap shows plain text. Each switch moves the cursor to the end, and the
				// icon swaps between the open and closed images.
				passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordEt.setSelection(passwordEt.getText().length());
				icon_show_password.setImageResource(com.synoria.trip.R.drawable.icon_show_password);
			} else {
				passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordEt.setSelection(passwordEt.getText().length());
				icon_show_password.setImageResource(com.synoria.trip.R.drawable.icon_show_password_open);
			}
			mbDisplayFlg = !mbDisplayFlg;
		}
			break;

		case com.synoria.trip.R.id.login:
			Tools.hideKeyBoard(getActivity());
			String countryCodeStr =txt_countryCode.getText().toString().trim();
			// Keeps everything from the first '+'. For example, "Name  +44" becomes "+44". A label
			// without '+' makes indexOf return -1, and substring then throws.
			final String countryCode = countryCodeStr.substring(countryCodeStr.indexOf("+"));
			final String mobileStr = mobileEt.getText().toString().trim();
			try {
				Long.parseLong(mobileStr);
			} catch (Exception e) {
			}
			final String passwordStr = passwordEt.getText().toString().trim();
			if (TextUtils.isEmpty(mobileStr)) {
				Toast.makeText(getActivity(),R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(passwordStr)) {
				Toast.makeText(getActivity(),R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
				return;
			}

			// password length
			if (passwordStr.length() < 6 || passwordStr.length() > 16) {
				Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
				return;
			}
			// Blocks repeated taps while the request runs; the HANDLER_LOGIN_SUCCESS or
			// HANDLER_LOGIN_FAILURE message turns it back on.
			login.setClickable(false);
			GuideUserLogic.login(SHA1Util.Md5(passwordStr), mobileStr, countryCode, nationalAbb, getActivity(),
					new GuideUserLogic.LoginCallBack() {
						@Override
						public void loginSuccess() {
							// Only the button path fetches followers; a null result is ignored,
							// and a list is saved or updated in the local follower table.
							BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
								@Override
								public void onCallback(Object arg) {
									if(arg != null){
										List<FollowerBean> mList = (List<FollowerBean>) arg;
										FollowerOperDb.getInstance().saveOrUpdateAll(mList);
									}
								}
							});
							CartUtils.getCartList();
							// Push service is stopped and then started after each successful
							// login; the cart list is also requested.
							PushService.actionStop();
							PushService.actionStart();
							Tools.showToast(R.string.sAlertLoginSuccess);
							guideLoginSuccessCallback.loginSuccess();
							Message msg= handler.obtainMessage(HANDLER_LOGIN_SUCCESS);
							handler.sendMessage(msg);
						}

						@Override
						public void loginFailure(String code) {
							// Codes "02" and "05" get the wrong-credentials toast, and any other
							// code gets the generic failure toast.
							if (code.equals("02") || code.equals("05"))
								Tools.showToast(R.string.sAlertWrongLogin);
							else
								Tools.showToast(R.string.sAlertLoginFail);
							guideLoginSuccessCallback.loginFailure(code);
							Message msg= handler.obtainMessage(HANDLER_LOGIN_FAILURE);
							handler.sendMessage(msg);
						}

					});
			break;
			
		case com.synoria.trip.R.id.loginOut:
			// The dialog shown here is dismissed by the handler whether logout succeeds or fails.
			DialogShowLogic.showDialog(getActivity(),getActivity().getString(R.string.sAlertLogouting),false);
			long userId = SettingUtil.getInstance().getUserId();
			// Logs out the currently stored user id; both outcomes post a message so the panel
			// change runs through the handler.
			GuideUserLogic.guideLoginOut(userId,getActivity(),new GuideUserLogic.LoginOutCallBack() {
				@Override
				public void loginOutSuccess() {
					handler.sendMessage(handler.obtainMessage(HANDLER_LOGINOUT_SUCCESS));
				}
				
				@Override
				public void loginOutFailure() {
					handler.sendMessage(handler.obtainMessage(HANDLER_LOGINOUT_FAILURE));
				}
			});
			break;
		case com.synoria.trip.R.id.forget_password:
		case com.synoria.trip.R.id.txt_forgetpass:
			getActivity().startActivity(new Intent(getActivity(), FindPassActivity.class));
			break;
			
			
		}
	}
	/**
	 * Logs in from the keyboard's done action or an Enter key. Unlike the button path, it leaves
	 * the login button clickable, skips the follower fetch and hides the keyboard only after
	 * validation passes.
	 */
	private TextView.OnEditorActionListener sloginListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			boolean sHandled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// Key events other than ACTION_DOWN are consumed without acting, so one Enter
				// press (down then up) starts only one login.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				String countryCodeStr =txt_countryCode.getText().toString().trim();
				final String countryCode = countryCodeStr.substring(countryCodeStr.indexOf("+"));
				final String mobileStr = mobileEt.getText().toString().trim();
				final String passwordStr = passwordEt.getText().toString().trim();

				if (TextUtils.isEmpty(mobileStr)) {
					Toast.makeText(getActivity(), R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(passwordStr)) {
					Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
				} else if (passwordStr.length() < 6 || passwordStr.length() > 16) {
					Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
				} else {
				    Tools.hideKeyBoard(getActivity());
					GuideUserLogic.login(SHA1Util.Md5(passwordStr), mobileStr, countryCode, nationalAbb,
							getActivity(), new GuideUserLogic.LoginCallBack() {
								@Override
								public void loginSuccess() {
									PushService.actionStop();
									PushService.actionStart();
									CartUtils.getCartList();
									Tools.showToast(R.string.sAlertLoginSuccess);
									guideLoginSuccessCallback.loginSuccess();
									Message msg = handler.obtainMessage(HANDLER_LOGIN_SUCCESS);
									handler.sendMessage(msg);
								}

								@Override
								public void loginFailure(String code) {
									// Here the host is told about the failure before the toast,
									// the reverse of the button path.
									guideLoginSuccessCallback.loginFailure(code);
									if (code.equals("02") || code.equals("05"))
										Tools.showToast(R.string.sAlertWrongLogin);
									else
										Tools.showToast(R.string.sAlertLoginFail);
									Message msg= handler.obtainMessage(HANDLER_LOGIN_FAILURE);
									handler.sendMessage(msg);
								}

							});
				}
				// The matched action is reported as handled even when validation fails and only a
				// toast was shown.
				sHandled = true;
			}
			return sHandled;

		}
	};
}
