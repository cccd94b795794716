/*
 * Lets the user edit their mobile number and calling region, then hands the result back to the
 * caller. The number starts from the "mobile" extra. The region label starts from a saved setting
 * plus the "countryCode" extra. IDDCodeActivity can replace the label and nationalAbb. On send the
 * number must be non-empty, pass Tools.isPhoneNumber for nationalAbb, and differ from the starting
 * values. It is then returned as "et_content", "nationalAbb" and "regionId".
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.util.Locale;

public class ChangeMobileInfoActivity extends BaseActivity implements  View.OnClickListener{
	private TextView send_btn,country_region_content,topTitle;
	private Context context;
	private EditText singleinfo_et;
	private String singleinfo;
	private Intent intent;
	private RelativeLayout rl_country_region;
	private String regionLabel,sCountryCode,mobile;
	private String nationalAbb;
    private final int REGION_REQUEST_CODE=301;
    /**
     * Separator between region name and dialing code in the label; isEquals relies on the label
     * being built the same way.
     */
    private String split="  ";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile_info);
		initView();
	}
	private void initView(){
		context = this;
		topTitle=(TextView)findViewById(com.common.utils.R.id.top_bar_title);
		topTitle.setText(com.common.utils.R.string.sModifyMobile);
		rl_country_region=(RelativeLayout)findViewById(R.id.rl_country_region);
		country_region_content=(TextView)findViewById(R.id.country_region_content);
		send_btn=(TextView)findViewById(com.common.utils.R.id.send_btn);
		send_btn.setVisibility(View.VISIBLE);
		singleinfo_et=(EditText)findViewById(R.id.singleinfo_et);
		Locale myLocale=Tools.getAppLocale();
		// The app locale's country is only the default; a saved region setting overrides it below.
		nationalAbb=myLocale.getCountry();
		intent=getIntent();
		String countryRegionMobile = SettingUtil.getInstance().getRegionCodeMobile();
		if (!countryRegionMobile.equals("")) {
			// Only the text before the first '-' is used, as the region abbreviation.
			String[] RegionCodes = countryRegionMobile.split("-");
			nationalAbb = RegionCodes[0];
			String regionName=IDDCodeUtils.getCountryName(context,nationalAbb);
			regionLabel=regionName+split+intent.getStringExtra("countryCode");
			country_region_content.setText(regionLabel);
		}
		mobile=intent.getStringExtra("mobile");
		singleinfo_et.setText(mobile);
		Tools.showSoftInput(context, singleinfo_et);
		clickListener();	
	}
	
	private void clickListener(){
		rl_country_region.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		// Only the digits 0 to 9 are accepted, while the phone input type asks for a phone keypad.
		singleinfo_et.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = {'1','2','3','4','5','6','7','8','9','0'};
				return numberChars;
			}
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		findViewById(R.id.ll_changemobile).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		
		case R.id.rl_country_region:
			// Reassigns the intent field, so the result extras on send are put on this picker
			// intent, not the launching one.
			intent=new Intent(context,IDDCodeActivity.class);
			startActivityForResult(intent, REGION_REQUEST_CODE);
			break;
		case com.common.utils.R.id.send_btn:
			singleinfo=singleinfo_et.getText().toString().trim();
			// The label text, such as "Region  +12", which isEquals compares with the starting
			// label.
			sCountryCode= country_region_content.getText().toString().trim();
			if (singleinfo.equals("")) {
                Toast.makeText(context,com.common.utils.R.string.sAlertContentNotNull,Toast.LENGTH_SHORT).show();
				return;
			}
			// When neither region nor number changed, the screen just closes without setting a
			// result.
			if (isEquals()) {
				finish();
				break;
			}
			long phoneNum = 0;
			try {
				// A value too long for a long fails to parse and leaves 0, which is then handed to
				// the number check.
				phoneNum = Long.parseLong(singleinfo);
			} catch (Exception e) {
			}
			if (!Tools.isPhoneNumber(nationalAbb, phoneNum)) {
			    Toast.makeText(context,com.common.utils.R.string.sAlertInputMobile,Toast.LENGTH_SHORT).show();
				return;
			}
			// Keeps everything from the first "+" to the end of the label. For example, "Region
			// +12" gives "+12". With no region shown, the code the caller passed in is kept.
			String countryCode = sCountryCode.contains("+") ? sCountryCode.substring(sCountryCode.indexOf("+")) : getIntent().getStringExtra("countryCode");
			intent.putExtra("et_content", singleinfo);
			intent.putExtra("nationalAbb", nationalAbb);
			intent.putExtra("regionId", countryCode);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.ll_changemobile:
			Tools.hideKeyBoard(context);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result except a cancel is read, so the picker must always return "info" and
		// "nationalAbb".
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REGION_REQUEST_CODE:
				// The picker's "info" becomes the new label, and its dialing code is later cut out
				// at the first "+".
				String chosenRegionLabel = data.getStringExtra("info");
				nationalAbb = data.getStringExtra("nationalAbb");
				country_region_content.setText(chosenRegionLabel);							
				break;
			default:
				break;
			}		
		}
	}
	private boolean isEquals(){
		// True only if both label and number match what the screen started with; when no region
		// was saved, regionLabel is null and this is always false.
		return sCountryCode.equals(regionLabel) && mobile.equals(singleinfo);
	}
}
