/*
 * Shows a phone-and-password login page inside a ViewPager that belongs to the host activity,
 * filling the region label and number from a string stored in SettingUtil. Login starts from the
 * login button or from the done/Enter key in either field, and both paths run the same checks
 * before calling GuideUserLogic.login. The checks are a non-empty number, Tools.isPhoneNumber for
 * the current nationalAbb, and a password of 6 to 16 characters. The region label carries the dial
 * code, and login reads the code back out of that label. On success the pager jumps to a guide
 * step or the activity finishes, and each TipEvent on the EventBus moves the pager one page
 * forward.
 */
package com.synoria.taxi.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.activitys.FindPassActivity;
import com.synoria.taxi.activitys.IDDCodeActivity;
import com.synoria.taxi.activitys.RegisterActivity;
import com.synoria.taxi.bean.TipEvent;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.NoScrollViewPager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Locale;

@SuppressLint("NewApi")
public class LoginFragment extends Fragment implements View.OnClickListener{
    private EditText passwordEt,mobileEt;
    private ImageView icon_show_password;
    /**
     * False while the password is masked; the show-password click flips it after it swaps the
     * transformation and the icon.
     */
    private boolean mbDisplayFlg;
    private Button login,register;
    /**
     * Two spaces between the country name and the dial code in the region label; login finds the
     * code by searching for '+', not by splitting on this separator.
     */
    private String split="  ";
    /**
     * Both flags are read from the host activity's intent and passed on to RegisterActivity when
     * the register button is clicked.
     */
    private boolean isSubmit;
    private boolean isSendPhotoAndText;
    private LinearLayout ll_countryCode;
    private TextView txt_countryCode;
    /**
     * Country abbreviation given to Tools.isPhoneNumber and to login; it starts as the app
     * locale's country and is replaced by the stored region or by the IDDCodeActivity result.
     */
    private String nationalAbb;
    /**
     * Looked up in the host activity's layout, not in this fragment's view, so the host must
     * contain R.id.viewpager.
     */
    private NoScrollViewPager viewPager;
    /**
     * Themed attributes from ThemeChangeLogic, obtained in onCreateView and recycled in onDestroy;
     * the reveal-password icon is read from it.
     */
    private TypedArray typedArray;
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEventMainThread receives TipEvent posts
        // for the fragment's whole life.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Once recycled, the array must not be read again, so no click may reach the show-password
        // branch after this.
        typedArray.recycle();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        View view= inflater.inflate(com.synoria.trip.R.layout.fragment_login, null);
        viewPager = (NoScrollViewPager) getActivity().findViewById(com.synoria.trip.R.id.viewpager);
        // Intent flags are read before initView wires the buttons, so they are set before any
        // click can forward them.
        getIntentData();
        initView(view);
        return view;
    }
    
    @Subscribe
    public void onEventMainThread(TipEvent state){
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    }
    
    private void getIntentData() {
        Intent intent = getActivity().getIntent();
        // The second flag is read under the key isSendPotoAndText and forwarded under
        // isSendPhotoAndText.
        isSubmit = intent.getBooleanExtra("isSubmit", false);
        isSendPhotoAndText = intent.getBooleanExtra("isSendPotoAndText", false);
    }

    private void initView(View view) {
        icon_show_password = (ImageView) view.findViewById(com.synoria.trip.R.id.icon_show_password);
        ll_countryCode = (LinearLayout) view.findViewById(com.synoria.trip.R.id.ll_region);
        txt_countryCode = (TextView) view.findViewById(com.synoria.trip.R.id.txt_region);
        mobileEt = (EditText) view.findViewById(com.synoria.trip.R.id.et_username);
        mobileEt.setOnEditorActionListener(sloginListener);
        Locale locale = Tools.getAppLocale();
        nationalAbb = locale.getCountry();
        // An empty stored value means no saved region, which leaves the label and the number field
        // as the layout sets them.
        String regionCodeMobile=SettingUtil.getInstance().getRegionCodeMobile();
        if(!regionCodeMobile.equals("")) {
            // The stored string has the form abbreviation-code=mobile. For "AB-+12=3456",
            // splitting on '=' gives "AB-+12" and "3456", and splitting the first part on '-'
            // gives nationalAbb "AB" and code "+12".
            String[] regionCode = regionCodeMobile.split("=");
            String[] national = regionCode[0].split("-");
            nationalAbb = national[0];
            String countryName = IDDCodeUtils.getCountryName(getActivity(), nationalAbb);
            String countryCode = national[1];
            String mobile = regionCode[1];
            // The label becomes name, two spaces, then code, e.g. "Name  +12"; both login paths
            // get "+12" back by taking the text from the first '+'.
            txt_countryCode.setText(countryName + split + countryCode);
            mobileEt.setText(mobile);
        }
        passwordEt = (EditText) view.findViewById(com.synoria.trip.R.id.et_password);
        passwordEt.setTypeface(Typeface.DEFAULT);
        passwordEt.setTransformationMethod(new PasswordTransformationMethod());
        // Both fields share sloginListener, so the done or Enter key in either one submits.
        passwordEt.setOnEditorActionListener(sloginListener);
        login=(Button) view.findViewById(com.synoria.trip.R.id.login);
        register=(Button) view.findViewById(com.synoria.trip.R.id.register);
        clickListener(view);
    }


    private void clickListener(View view) {
        icon_show_password.setOnClickListener(this);
        ll_countryCode.setOnClickListener(this);
        // Only the ten digits are accepted, so the later Long.parseLong fails only for a number
        // too long for a long; TYPE_CLASS_PHONE asks for a phone keypad.
        mobileEt.setKeyListener(new NumberKeyListener() {
            
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = { '1','2','3','4','5','6','7','8','9','0'};
                return numberChars;
            }
            
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        view.findViewById(com.synoria.trip.R.id.txt_forgetpass).setOnClickListener(this);
    }
    
    /**
     * Request code that links the IDDCodeActivity result back to onActivityResult.
     */
    private final int REGION=301;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // A cancelled pick returns before data is read and keeps the current region.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        switch (requestCode) {
            case REGION:
                // The returned "info" replaces the whole label, so it must itself hold the '+'
                // dial code that login extracts.
                txt_countryCode.setText(data.getStringExtra("info"));
                nationalAbb =data.getStringExtra("nationalAbb");//获得国家缩写
                break;

            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.synoria.trip.R.id.ll_region:
                Intent intent2=new Intent(getActivity(),IDDCodeActivity.class);
                startActivityForResult(intent2,REGION);
                break;
            case com.synoria.trip.R.id.ll_login:
                Tools.hideKeyBoard(getActivity());
                break;
            case com.synoria.trip.R.id.register:
                Intent regtIntent = new Intent(getActivity(), RegisterActivity.class);
                regtIntent.putExtra("isSubmit", isSubmit);
                regtIntent.putExtra("tip",true);
                regtIntent.putExtra("isSendPhotoAndText", isSendPhotoAndText);
                getActivity().startActivity(regtIntent);
                break;
            case com.synoria.trip.R.id.icon_show_password:
                // A false flag means the text is masked, so this branch reveals it and takes its
                // icon from index 422 of the themed array.
                if(!mbDisplayFlg){
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moving the selection to the end keeps the cursor after the last character
                    // when the transformation changes.
                    passwordEt.setSelection(passwordEt.getText().length());
                    icon_show_password.setImageDrawable(typedArray.getDrawable(422));
                }else{
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEt.setSelection(passwordEt.getText().length());
                    icon_show_password.setImageResource(com.synoria.trip.R.drawable.icon_show_password_open);
                }
                mbDisplayFlg=!mbDisplayFlg;
                break;
            case com.synoria.trip.R.id.txt_forgetpass:
                getActivity().startActivity(new Intent(getActivity(), FindPassActivity.class));
                break;
            case com.synoria.trip.R.id.login:
                // The button stays unclickable until a check fails or a login callback runs; each
                // early return below makes it clickable again.
                login.setClickable(false);
                Tools.hideKeyBoard(getActivity());
                String countryCodeStr = txt_countryCode.getText().toString().trim();
                // The dial code is everything from the first '+' in the label, so "Name  +12"
                // gives "+12".
                final String countryCode = countryCodeStr.substring(countryCodeStr.indexOf("+"));
                final String mobileStr = mobileEt.getText().toString().trim();
                // If parsing fails, phoneNum stays 0, and that 0 is the value Tools.isPhoneNumber
                // checks.
                long phoneNum = 0;
                try {
                    phoneNum = Long.parseLong(mobileStr);
                } catch (Exception e) {
                }
                final String passwordStr=passwordEt.getText().toString().trim();
                if(TextUtils.isEmpty(mobileStr)){
                    Toast.makeText(getActivity(), R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
                    login.setClickable(true);
                    return;
                }
                if(!Tools.isPhoneNumber(nationalAbb, phoneNum)){
                    Toast.makeText(getActivity(), R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
                    login.setClickable(true);
                    return;
                }
                if(TextUtils.isEmpty(passwordStr)){
                    Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
                    login.setClickable(true);
                    return;
                }
                // Length is checked on the trimmed text, so 6 to 16 characters pass and 5 or 17
                // are rejected.
                if (passwordStr.length() < 6 || passwordStr.length() > 16) {
                    Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
                    login.setClickable(true);
                    return;
                }
                // The password reaches GuideUserLogic only after SHA1Util.Md5 converts it. Both
                // callbacks make the button clickable again and dismiss the DialogShowLogic
                // dialog.
                GuideUserLogic.login(SHA1Util.Md5(passwordStr), mobileStr, countryCode, nationalAbb, getActivity(), new GuideUserLogic.LoginCallBack() {

                    @Override
                    public void loginSuccess() {
                        login.setClickable(true);
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sAlertLoginSuccess);
                        // A completed guide closes the host activity; otherwise the pager jumps to
                        // the guide position that Tools holds.
                        if (Tools.isGuideCompleted()) {
                            getActivity().finish();
                        } else {
                            viewPager.setCurrentItem(Tools.getGuidePosition());
                        }
                    }

                    @Override
                    public void loginFailure(String errorMsg) {
                        login.setClickable(true);
                        DialogShowLogic.dimissDialog();
                    }
                });
                break;
            default:
                break;
        }
        
    }


    /**
     * Keyboard route to the same checks and login as the button, but it leaves the button's
     * clickable state alone.
     */
    TextView.OnEditorActionListener sloginListener=new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The IME done action can arrive with a null event; a hardware Enter arrives as a key
            // event and is filtered just below.
            if(actionId == EditorInfo.IME_ACTION_DONE|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // One Enter press gives a down and an up event. Only the down submits, and the up
                // returns true so it is consumed without a second login.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                final String countryCodeStr = txt_countryCode.getText().toString().trim();
                final String countryCode = countryCodeStr.substring(countryCodeStr.indexOf("+"));
                final String mobileStr = mobileEt.getText().toString().trim();
                final String passwordStr=passwordEt.getText().toString().trim();
                if(TextUtils.isEmpty(mobileStr)){
                    Toast.makeText(getActivity(), R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
                    handled = true;
                    return handled;
                }
                long phoneNum = 0;
                try {
                    phoneNum = Long.parseLong(mobileStr);
                } catch (Exception e) {
                }
                if(!Tools.isPhoneNumber(nationalAbb, phoneNum)){
                    Toast.makeText(getActivity(), R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
                    handled = true;
                    return handled;
                }
                if(TextUtils.isEmpty(passwordStr)){
                    Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
                    handled = true;
                    return handled;
                }
                if (passwordStr.length() < 6 || passwordStr.length() > 16) {
                    Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
                    handled = true;
                    return handled;
                }
                
                GuideUserLogic.login(SHA1Util.Md5(passwordStr), mobileStr, countryCode, nationalAbb, getActivity(), new GuideUserLogic.LoginCallBack() {

                    @Override
                    public void loginSuccess() {
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sAlertLoginSuccess);
                        if (Tools.isGuideCompleted()) {
                            getActivity().finish();
                        } else {
                            viewPager.setCurrentItem(Tools.getGuidePosition());
                        }
                    }

                    @Override
                    public void loginFailure(String errorMsg) {
                        DialogShowLogic.dimissDialog();
                    }
                });
                // Returning true marks the action as handled, so the editor skips its default
                // handling.
                handled = true;
            }
            // Other actions return false and keep the editor's default behaviour.
            return handled;
        }
    };
    
   
}
