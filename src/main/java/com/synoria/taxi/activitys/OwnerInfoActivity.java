/*
 * Shows and edits the owner's identity details: first and last name, birth date, birth country,
 * birth city and ID number. On create, getData fills the rows from the server's stored record.
 * Each row then opens ChangeSingleInfoActivity, CountrySelectActivity or a BirthDateDialog, and
 * the chosen value is written back into its TextView through onActivityResult or the dialog
 * callback. The TextViews hold the working copy, except for the birth country, whose id is kept in
 * countryId beside the displayed name. Submit checks that every row is filled, builds a
 * CommercialTenantBean from them and uploads it unless it equals the loaded record.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.views.BirthDateDialog;
import com.synoria.views.SwipeBackActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.Calendar;
import java.util.Date;

public class OwnerInfoActivity extends SwipeBackActivity implements View.OnClickListener{
	private TextView firstNameTv,lastNameTv,birthDateTv,birthCountryTv,birthCityTv,idTv,topTitle;
	private BirthDateDialog dialog;
	private TextView submitTv;
	/**
	 * Record as loaded from the server. It stays null until a load succeeds, and while it is null,
	 * submit always uploads.
	 */
	CommercialTenantBean loadedBean;
	/**
	 * Request codes that tell onActivityResult which row an editor result belongs to, so they must
	 * stay distinct.
	 */
	private int LASTNAME_CODE =101,FIRSTNAME_CODE =102,BIRTHCOUNTYR_CODE =105,BIRTHCITY_CODE =104,ID_CODE =103;
	private int countryId ;// Default as France
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_info);
		// countryId starts as this string resource id and is replaced by the loaded record's birth
		// country or by a country the user picks. Submit sends this value, not the name shown in
		// the row.
		countryId = com.common.utils.R.string.sFrance;
		initView();
		getData();
		
	}

	private void initView() {
		
		lastNameTv = (TextView) findViewById(R.id.textview_last_name);
		firstNameTv = (TextView) findViewById(R.id.textview_first_name);
		birthDateTv = (TextView) findViewById(R.id.textview_birth_date);
		birthCountryTv = (TextView) findViewById(R.id.textview_birth_country);
		birthCityTv = (TextView) findViewById(R.id.textview_birth_city);
		idTv = (TextView) findViewById(R.id.textview_id);
		
		topTitle =(TextView) findViewById(com.common.utils.R.id.top_bar_title);
		topTitle.setText(com.common.utils.R.string.sOwner);
		
		
		findViewById(R.id.layout_last_name).setOnClickListener(this);
		findViewById(R.id.layout_first_name).setOnClickListener(this);
		findViewById(R.id.layout_birth_date).setOnClickListener(this);
		findViewById(R.id.layout_birth_country).setOnClickListener(this);
		findViewById(R.id.layout_birth_city).setOnClickListener(this);
		findViewById(R.id.layout_id).setOnClickListener(this);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		submitTv =(TextView) findViewById(com.common.utils.R.id.send_btn);
		submitTv.setVisibility(View.VISIBLE);
		submitTv.setText(com.common.utils.R.string.sSubmit);
		submitTv.setOnClickListener(this);

	}
	/**
	 * Loads the stored details and keeps them in loadedBean so that an unchanged submit can skip the
	 * upload. A failed request closes the screen.
	 */
	private void getData(){
		// The loading dialog is closed on every path of the callback below, including a null parse
		// result and a failed request.
		DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sLoading),true); 
		HttpServicesImp.getInstance().getCommercialTenantInfo(new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String json, boolean isSuccess) {
				
				Debuglog.i("result", "su"+json);
				if(json!=null){
					Gson gs = new Gson();
					loadedBean = gs.fromJson(json, CommercialTenantBean.class);
					if(loadedBean==null){DialogShowLogic.dimissDialog();return;}
					if(loadedBean.getBirthCity()!=null)
						birthCityTv.setText(loadedBean.getBirthCity());
					if(loadedBean.getLastName()!=null)
						lastNameTv.setText(loadedBean.getLastName());
					if(loadedBean.getFirstName()!=null)
						firstNameTv.setText(loadedBean.getFirstName());
					try{
						// The name lookup runs before countryId is assigned. If it throws,
						// countryId and the country row both keep their earlier values. If that
						// row is empty, submit is refused until a country is picked.
						birthCountryTv.setText(Tools.getCountryNameTextId(getResources(), loadedBean.getBirthCountry(), getPackageName()));
						countryId = loadedBean.getBirthCountry();
					}catch(Exception e){}
					if(loadedBean.getBirthCity()!=null)
						birthCityTv.setText(loadedBean.getBirthCity());
					// Dates are shown in the dd.MM.yyyy pattern. The birth-date dialog and submit
					// parse the text with the same pattern, so all three must change together.
					birthDateTv.setText(DateUtils.getTimeStr(loadedBean.getBirthDate(), "dd.MM.yyyy"));
	
					if(loadedBean.getIDNum()!=null)
						idTv.setText(loadedBean.getIDNum());
				}
				DialogShowLogic.dimissDialog();
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed load closes the screen rather than leaving an empty form open.
				finish();
				DialogShowLogic.dimissDialog();
			}
		});
	}
	@Override
	public void onClick(View arg0) {
		Intent intent;
		switch (arg0.getId()) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		case R.id.layout_last_name:
			 // Text rows share ChangeSingleInfoActivity, passing a title, a hint, the current
			 // content and an inputType. The edited text comes back as the "content" extra.
			 intent = new Intent(this,ChangeSingleInfoActivity.class);
			 intent.putExtra("title", getString(com.common.utils.R.string.sLastName));
			 intent.putExtra("hint", getString(com.common.utils.R.string.sLastName));
			 intent.putExtra("content", lastNameTv.getText().toString());
			 intent.putExtra("inputType", 0);
			 startActivityForResult(intent, LASTNAME_CODE);
			
			break;
		case R.id.layout_first_name:
			 intent = new Intent(this,ChangeSingleInfoActivity.class);
			 intent.putExtra("title", getString(com.common.utils.R.string.sFirstName));
			 intent.putExtra("hint", getString(com.common.utils.R.string.sFirstName));
			 intent.putExtra("content", firstNameTv.getText().toString());
			 intent.putExtra("inputType", 0);
			 startActivityForResult(intent, FIRSTNAME_CODE);
			break;
		case R.id.layout_birth_date:
			 dialog = new BirthDateDialog(this,false); 
			Calendar calendar = Calendar.getInstance();
			// The dialog opens at the birth date already shown, or at today when none is shown.
			if(!TextUtils.isEmpty(birthDateTv.getText())){
				calendar.setTime(DateUtils.getTime(birthDateTv.getText().toString(),"dd.MM.yyyy"));
			}else{
				calendar.setTime(new Date());
			}
			// Calendar months are zero-based, so one is added before the date is passed on: a
			// March date gives MONTH 2 and passes 3.
			dialog.setDisplayDate(calendar.get(Calendar.YEAR),  calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));  
			dialog.show(new BirthDateDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int which) {
					switch (which) {
					case R.id.btn_cancel:
						dialog.dismiss();
						break;
					case R.id.btn_ok:
						// Only OK writes the picked date back; cancel leaves the row unchanged.
						birthDateTv.setText(dialog.getDisplayTime("dd.MM.yyyy"));
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
			break;
		case R.id.layout_birth_country:
			intent = new Intent(this,CountrySelectActivity.class);
			startActivityForResult(intent, BIRTHCOUNTYR_CODE);
			break;
		case R.id.layout_birth_city:
			 intent = new Intent(this,ChangeSingleInfoActivity.class);
			 intent.putExtra("title", getString(com.common.utils.R.string.sBirthCity));
			 intent.putExtra("hint", getString(com.common.utils.R.string.sBirthCity));
			 intent.putExtra("content", birthCityTv.getText().toString());
			 intent.putExtra("inputType", 0);
			 startActivityForResult(intent, BIRTHCITY_CODE);
			break;
		case R.id.layout_id:
			 intent = new Intent(this,ChangeSingleInfoActivity.class);
			 intent.putExtra("title", getString(com.common.utils.R.string.sID));
			 intent.putExtra("hint", getString(com.common.utils.R.string.sID));
			 intent.putExtra("content", idTv.getText().toString());
			 intent.putExtra("inputType", 32);
			 startActivityForResult(intent, ID_CODE);
			break;
		case com.common.utils.R.id.send_btn:
			// Every row must be non-empty. A single empty row stops the submit with one toast.
			if(TextUtils.isEmpty(firstNameTv.getText())||
					TextUtils.isEmpty(lastNameTv.getText())||
					TextUtils.isEmpty(birthCityTv.getText())||
					TextUtils.isEmpty(idTv.getText())||
					TextUtils.isEmpty(birthCountryTv.getText())||
					TextUtils.isEmpty(birthDateTv.getText())){
				Toast.makeText(this, getString(com.common.utils.R.string.sAlertContentNotNull), Toast.LENGTH_SHORT).show();
			}else{
				CommercialTenantBean commercialTenantBean = new CommercialTenantBean();
				commercialTenantBean.setFirstName(firstNameTv.getText().toString());
				commercialTenantBean.setLastName(lastNameTv.getText().toString());
				commercialTenantBean.setBirthCity(birthCityTv.getText().toString());
				commercialTenantBean.setBirthCountry(countryId);
				// The birth date is turned back into a millisecond value by parsing the displayed
				// text with the same dd.MM.yyyy pattern.
				commercialTenantBean.setBirthDate(DateUtils.getTime(birthDateTv.getText().toString(), "dd.MM.yyyy").getTime());
				commercialTenantBean.setIDNum(idTv.getText().toString());
				// Nothing is sent when the new bean equals the loaded one, as decided by
				// CommercialTenantBean.equals, and the screen simply closes.
				if(loadedBean!=null&&loadedBean.equals(commercialTenantBean)){
					finish();
					return ;
				}
				DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sLoading),true); 
				HttpServicesImp.getInstance().updateCommercialTenantInfo(commercialTenantBean, new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String json, boolean isSuccess) {
						// The screen closes only when the server reports success. On a reported
						// failure or an HTTP error it stays open with the user's entries, so the
						// user can submit again.
						Toast.makeText(OwnerInfoActivity.this, getString(isSuccess ? com.common.utils.R.string.sSendSuccess : com.common.utils.R.string.sSendFail), Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
						if (isSuccess) OwnerInfoActivity.this.finish();
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(OwnerInfoActivity.this, getString(com.common.utils.R.string.sSendFail), Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
					}
				});
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs RESULT_OK, so a cancelled editor leaves its row untouched.
		if(requestCode == LASTNAME_CODE&&resultCode ==RESULT_OK){
			String content = data.getStringExtra("content");
			lastNameTv.setText(content);
		}else if(requestCode == FIRSTNAME_CODE&&resultCode ==RESULT_OK){
			String content = data.getStringExtra("content");
			firstNameTv.setText(content);
		}else if(requestCode == ID_CODE&&resultCode ==RESULT_OK){
			String content = data.getStringExtra("content");
			idTv.setText(content);
		}else if(requestCode == BIRTHCITY_CODE&&resultCode ==RESULT_OK){
			String content = data.getStringExtra("content");
			birthCityTv.setText(content);
		}else if(requestCode == BIRTHCOUNTYR_CODE&&resultCode ==RESULT_OK){
			// A country pick updates both the id sent on submit and the name shown, keeping the
			// two in step.
			CountryBean countryBean = (CountryBean) data.getSerializableExtra("country");
			countryId = countryBean.getId();
			birthCountryTv.setText(countryBean.getCountryName());
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resets the window width to the current display width. When a birth-date dialog exists,
		// it also calls the dialog's setWindow with this activity again.
		WindowManager manager = this.getWindowManager();  
        Display display = manager.getDefaultDisplay();  
        WindowManager.LayoutParams params = this.getWindow().getAttributes();  
        params.width = display.getWidth();  
        this.getWindow().setAttributes(params);
		if(dialog!=null){
			dialog.setWindow(this);
		}
	}

}
