/*
 * Lets a user ask for password recovery by entering a region, a mobile number and an email
 * address. init fills the region and mobile from a saved setting when one exists; otherwise
 * nationalAbb comes from the app locale. Choosing a region opens IDDCodeActivity, and its result
 * replaces both the region text and nationalAbb. On submit the mobile is checked against
 * nationalAbb and the email format is checked. Then the email, the mobile and the "+" country code
 * cut from the region text go to forgotPassword, and the response code picks the toast shown.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassActivity extends BaseActivity implements View.OnClickListener{
    private TextView topTitle;
    private EditText et_email;
    private Context context=this;
    private LinearLayout ll_region;
    private TextView txt_region;
    /**
     * Separates the country name from its code in txt_region. onClick later takes everything from
     * "+" onward, so the code part has to start with "+".
     */
    private String split="  ";
    private Button submit;
    private EditText et_mobile;
    /**
     * Matches the region picker's answer in onActivityResult.
     */
    private final int REGION_REQUEST_CODE=301;
    /**
     * Country abbreviation that Tools.isPhoneNumber uses to check the mobile. It comes from the
     * locale, from the saved setting or from the chosen region.
     */
    private String nationalAbb;
    private String sCountryCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass);
        init();
    }

    private void init() {
        topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        topTitle.setText(com.common.utils.R.string.sRetrievePassword);

        ll_region = (LinearLayout) findViewById(R.id.ll_region);
        txt_region = (TextView) findViewById(R.id.txt_region);
        submit = (Button) findViewById(R.id.submit);
        et_mobile = (EditText) findViewById(R.id.et_mobile);

        Locale locale = Tools.getAppLocale();
        nationalAbb = locale.getCountry();

        String regionCodeMobile =SettingUtil.getInstance().getRegionCodeMobile();
        // An empty saved value means nothing is stored, so the region text keeps its layout
        // default and nationalAbb stays the locale's country.
        if(!regionCodeMobile.equals("")){
            // The saved value has the form "abbreviation-code=mobile". For example,
            // "AB-+12=5551234" splits into region[0] "AB-+12" and mobile "5551234", and then into
            // abbreviation "AB" and code "+12".
            String[] region = regionCodeMobile.split("=");
            String[] Abb=region[0].split("-");
            nationalAbb=Abb[0];
            String countryName = IDDCodeUtils.getCountryName(context, nationalAbb);
            String countryCode =Abb[1];
            String mobile = region[1];
            txt_region.setText(countryName+split+countryCode);
            et_mobile.setText(mobile);
        }
        et_email = (EditText) findViewById(R.id.et_email);
        et_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);//邮箱输入

        clickListener();
    }

    private void clickListener() {
        ll_region.setOnClickListener(this);
        submit.setOnClickListener(this);
        findViewById(R.id.ll_find_pass).setOnClickListener(this);
        // Limits typing to the digits 0 to 9 while keeping a phone keyboard, so the number can be
        // parsed as a long below.
        et_mobile.setKeyListener(new NumberKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                char[] number = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                return number;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit://提交找回密码
                String region = txt_region.getText().toString().trim();
                // Takes the text from the first "+" to the end. For example, "Country  +12" yields
                // "+12", which requires the region text to contain a "+".
                sCountryCode = region.substring(region.indexOf("+"));
                String email = et_email.getText().toString().trim();
                String mobile = et_mobile.getText().toString().trim();

                if (mobile.equals("")){
                    Toast.makeText(context,com.common.utils.R.string.sAlertInputMobile,Toast.LENGTH_SHORT).show();
                    break;
                }
                // If parsing fails, for example with a number too long for a long, phoneNum stays
                // 0 and isPhoneNumber judges that value instead.
                long phoneNum = 0;
                try {
                    phoneNum = Long.parseLong(mobile);
                } catch (Exception e) {
                }
                if(!Tools.isPhoneNumber(nationalAbb, phoneNum)){
                    Toast.makeText(context,com.common.utils.R.string.sAlertInputMobile,Toast.LENGTH_SHORT).show();
                    break;
                }
                // The checks run in order: empty mobile, phone validity for nationalAbb, then
                // email. Each failure shows its toast and leaves the switch before any request is
                // sent.
                if(email.equals("")||!Tools.isEmail(email)){
                    Toast.makeText(context,com.common.utils.R.string.sAlertInputCorrectEmail,Toast.LENGTH_SHORT).show();
                    break;
                }

                DialogShowLogic.showDialog(context, getString(com.common.utils.R.string.sAlertSubmiting), true);
                HttpServicesImp.getInstance().forgotPassword(email,mobile,sCountryCode, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code");
                            // "00" closes the screen after a success toast. "01", "11" and "12"
                            // all report a wrong mobile or email, and any other code reports a
                            // general failure.
                            if(code.equals("00")){
                                Toast.makeText(context, com.common.utils.R.string.sAlertFindPasswordSuccess, Toast.LENGTH_SHORT).show();
                                FindPassActivity.this.finish();
                            }else if(code.equals("01")){
                                Toast.makeText(context, com.common.utils.R.string.sAlertWrongMobileEmail,Toast.LENGTH_SHORT).show();
                            }else if(code.equals("11")){
                                Toast.makeText(context, com.common.utils.R.string.sAlertWrongMobileEmail,Toast.LENGTH_SHORT).show();
                            }else if(code.equals("12")){
                                Toast.makeText(context, com.common.utils.R.string.sAlertWrongMobileEmail,Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context, com.common.utils.R.string.sAlertFindPasswordFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, com.common.utils.R.string.sAlertFindPasswordFail, Toast.LENGTH_SHORT).show();
                        }
                        // Reached after every code and after a parse error, so the progress dialog
                        // closes in each success-callback case; onFailure closes it as well.
                        DialogShowLogic.dimissDialog();

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(context, com.common.utils.R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();

                    }
                });
                break;
            case R.id.ll_region:
                Intent intent = new Intent(context,IDDCodeActivity.class);
                // The picker's result comes back through onActivityResult under
                // REGION_REQUEST_CODE.
                startActivityForResult(intent,REGION_REQUEST_CODE);
                break;
            case R.id.ll_find_pass:
                // Tapping the page background hides the soft keyboard.
                Tools.hideKeyBoard(context);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel is accepted. It expects "info" and "nationalAbb" extras,
        // and "info" must contain "+" for submit to find the country code.
        if(resultCode!=RESULT_CANCELED){
            switch (requestCode){
                case REGION_REQUEST_CODE:
                    txt_region.setText(data.getStringExtra("info"));
                    nationalAbb = data.getStringExtra("nationalAbb");
                    break;
                default:
                    break;
            }
        }
    }
}
