/*
 * Shows the signed-in user's profile, read from the local database, and lets the user change the
 * avatar, nickname, mobile, email and password. Each editable row starts a child activity for a
 * result, and onActivityResult routes what comes back by request code. Text changes go to a server
 * call; on success the view and local database take the new value, and on a rejected or failed
 * call the user bean is reloaded from the database. The avatar flow chains the gallery or camera,
 * then a crop activity, then compression and UserLogic.editAvatar, and saves the returned bitmap
 * as the local avatar file.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.UserOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.trip.R;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.ImageFactory;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends SwipeBackActivity implements View.OnClickListener{
	private CircleImageView header;
	/**
	 * Points at the activity itself, so intents, toasts and dialogs built inside anonymous
	 * callbacks can use it.
	 */
	private Context context = this;
	private RelativeLayout rl_head_photo;
	private RelativeLayout rl_nickname,rl_mobile,rl_email,rl_changepassword,rl_publish_boobuz;
	private TextView nick_content;
	private TextView mobile_content;
	private TextView email_content;
	private TextView gender_content;
	private TextView call_phone;
	private TextView txt_lastName;
	private TextView txt_firstName;
	private TextView txt_birthDate;

	private TextView txt_taxiDriverLic;
	private TextView txt_driverLicPost;

	private TextView txt_taxiLic;

	private TextView txt_taxiLicPost;

	private TextView txt_plateNumber;
	private TextView txt_constructor;
	private TextView txt_model;
	private TextView txt_company;
	private TextView txt_color;
	private TextView txt_passengerNum;

	private Button logout;
	/**
	 * Starts as the launching intent and is then replaced by whichever intent a click or dialog
	 * button builds last.
	 */
	private Intent intent;
	/**
	 * Separator between country code and number in mobile_content. String.split also uses it as a
	 * regex, so the text "33  600" splits back into "33" and "600".
	 */
	private String split = "  ";
	/**
	 * Each child activity gets its own request code so onActivityResult can tell the results
	 * apart; KITKAT_LESS is the gallery picker and RESULT_REQUEST_CODE is the crop step.
	 */
	private final int KITKAT_LESS=301;
	private final int CAMERA_REQUEST_CODE = 303;
	private final int RESULT_REQUEST_CODE = 304;
	private final int MOBILE_REQUEST_CODE = 305;
	private final int NICK_REQUEST_CODE = 306;
	private final int EMAIL_REQUEST_CODE = 307;
	private final int CHANGEPASS_REQUEST_CODE = 308;
	private long userId;
	private DialogUtil headerDialog;
	/**
	 * In-memory copy that onActivityResult edits before each server call; it is read again from
	 * the database when a call is rejected or fails.
	 */
	private UserInfoBean user;
	private String sCountryCode,sMobile;
	private String nationalAbb;
	private LinearLayout driver_info;
	private LinearLayout ll_taxi_lic,ll_taxi_post;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, because the view setup reads userId and user.
		setContentView(R.layout.activity_taxi_personal_info);
		initData();
		initView();
	}
	private void initData() {
		intent=getIntent();
		userId=SettingUtil.getInstance().getUserId();
		user=UserOperDb.getInstance().getUserInfo(userId);
	}
	private void initView() {
		((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sPersonalInfo);
		header=(CircleImageView)findViewById(R.id.userHead);
		rl_head_photo=(RelativeLayout)findViewById(R.id.rl_head_photo);
		rl_nickname=(RelativeLayout)findViewById(R.id.rl_nickname);
		rl_mobile=(RelativeLayout)findViewById(R.id.rl_mobile);
		rl_email=(RelativeLayout)findViewById(R.id.rl_email);
		rl_changepassword=(RelativeLayout)findViewById(R.id.rl_changepassword);
		rl_publish_boobuz=(RelativeLayout)findViewById(R.id.rl_publish_boobuz);
		nick_content=(TextView)findViewById(R.id.nickname_content);
		mobile_content=(TextView)findViewById(R.id.mobile_content);
		email_content=(TextView)findViewById(R.id.email_content);
		gender_content = (TextView) findViewById(R.id.gender_content);
		txt_lastName = (TextView) findViewById(R.id.txt_lastName);
		txt_firstName = (TextView) findViewById(R.id.txt_firstName);
		txt_birthDate = (TextView) findViewById(R.id.txt_birthDate);
		txt_taxiDriverLic = (TextView) findViewById(R.id.txt_driver_license_num);
		txt_driverLicPost = (TextView) findViewById(R.id.txt_driver_license_post);
		txt_taxiLic = (TextView) findViewById(R.id.txt_taxi_license_num);
		txt_taxiLicPost = (TextView) findViewById(R.id.txt_taxi_license_post);
		txt_plateNumber = (TextView) findViewById(R.id.txt_plate_number);
		txt_constructor = (TextView) findViewById(R.id.txt_constructor);
		txt_model = (TextView) findViewById(R.id.txt_model);
		txt_company = (TextView) findViewById(R.id.txt_company);
		txt_color = (TextView) findViewById(R.id.txt_color);
		txt_passengerNum = (TextView) findViewById(R.id.txt_passenger_number);

		driver_info = (LinearLayout) findViewById(R.id.driver_info);
		logout = (Button) findViewById(R.id.logout);
		call_phone = (TextView) findViewById(R.id.call_phone);
		ll_taxi_lic = (LinearLayout) findViewById(R.id.ll_taxi_lic);
		ll_taxi_post = (LinearLayout) findViewById(R.id.ll_taxi_post);
		// The avatar is only decoded when the path is non-empty and the file exists; otherwise the
		// layout's default image stays.
		String avatarPath = UserLogic.getPath(userId, context);
		if (!TextUtils.isEmpty(avatarPath) && new File(avatarPath).exists()) {
			header.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
		}
		// Vehicle and licence rows are shown only in the driver UI setting.
		if (SettingUtil.getInstance().isDriverUI()){
			driver_info.setVisibility(View.VISIBLE);
		} else {
			driver_info.setVisibility(View.GONE);
		}
		if (user!=null){
			setText(user);
		}

		// A taxi licence number equal to the literal "cardriver" hides the taxi licence number and
		// postcode rows. A null number keeps them visible.
		if (user!=null && user.getTaxiLicenseNum()!=null && user.getTaxiLicenseNum().equals("cardriver")){
			ll_taxi_lic.setVisibility(View.GONE);
			ll_taxi_post.setVisibility(View.GONE);
		}
		clickListener();
    }
	private void clickListener() {
		rl_head_photo.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_mobile.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_changepassword.setOnClickListener(this);
		rl_publish_boobuz.setOnClickListener(this);
		call_phone.setOnClickListener(this);
		logout.setOnClickListener(this);
	}
	private void setText(UserInfoBean user){
				nick_content.setText(user.getNickName());
				// Built as code, separator, number so the rl_mobile click can split it back into
				// two parts.
				mobile_content.setText(user.getCountryCode()+split+user.getMobile());
				email_content.setText(user.getEmail());
		// Gender codes 0, 1 and 2 map to unknown, male and female; any other value leaves the text
		// the layout already shows.
		if(user.getGender()==0){
			gender_content.setText(com.common.utils.R.string.sUnknown);
		}else if(user.getGender()==1){
			gender_content.setText(com.common.utils.R.string.sMale);
		}else if(user.getGender()==2){
			gender_content.setText(com.common.utils.R.string.sFemale);
		}
		txt_lastName.setText(user.getLastName());
		txt_firstName.setText(user.getFirstName());
		txt_birthDate.setText(DateUtils.getTimeStr(user.getBirthDate(),"yyyy-MM-dd"));
		txt_taxiDriverLic.setText(user.getDriverLicenseNum());
		txt_driverLicPost.setText(user.getDriverLicensePostcode());
		txt_taxiLic.setText(user.getTaxiLicenseNum());
		txt_taxiLicPost.setText(user.getTaxiLicensePostcode());
		txt_plateNumber.setText(user.getPlateNum());
		txt_constructor.setText(user.getConstructor());
		txt_model.setText(user.getModel());
		txt_company.setText(user.getCompany());
		txt_color.setText(user.getColor());
		// Concatenating with "" passes a String, because TextView.setText(int) would treat the
		// number as a resource id.
		txt_passengerNum.setText(user.getSeatNum()+"");

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.rl_nickname:
			intent = new Intent(context,ChangeSingleInfoActivity.class);
			intent.putExtra("title", getString(com.common.utils.R.string.sNickname));
			intent.putExtra("content", nick_content.getText().toString());
			intent.putExtra("hint", getString(com.common.utils.R.string.sNickname));
			startActivityForResult(intent,NICK_REQUEST_CODE);
			break;
		case R.id.rl_head_photo:
			// These button ids are passed to DialogUtil, which reports a click back through
			// onClickBack with the id of the button pressed.
			int[] ids={R.id.header_selectlocal,R.id.header_camera,R.id.header_cancel};
			headerDialog = new DialogUtil(context,R.layout.personal_info_dialog_header,
						ids, Gravity.BOTTOM, 0, 0, 0, 0); 
			headerDialog.showDialog(new DialogUtil.DialogCallback() {
				
				@Override
				public void onClickBack(int id) {
					switch (id) {
					case R.id.header_selectlocal:
						intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent,KITKAT_LESS);
						headerDialog.dismiss();
						break;
					case R.id.header_camera:
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to the camera path file, and the
						// CAMERA_REQUEST_CODE branch reads it back from there.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(UserLogic.getCameraPath(context))));
						startActivityForResult(intent, CAMERA_REQUEST_CODE);
						headerDialog.dismiss();
						break;
					case R.id.header_cancel:
			    		headerDialog.dismiss();
						break;
					}
				}
			});
			break;
		case R.id.rl_mobile:
			intent = new Intent(context,ChangeMobileInfoActivity.class);
			String[] mobile=mobile_content.getText().toString().split(split);
			// The mobile screen opens only when the text splits into exactly two parts. Text
			// without the two-space separator gives one part, and the click does nothing.
			if(mobile.length==2){
				sCountryCode=mobile[0];
				sMobile=mobile[1];
				intent.putExtra("countryCode",sCountryCode);
				intent.putExtra("mobile", sMobile);
				startActivityForResult(intent,MOBILE_REQUEST_CODE);
			}
			break;
		case R.id.rl_email:
			intent = new Intent(context,ChangeSingleInfoActivity.class);
			intent.putExtra("title", getString(com.common.utils.R.string.sEmail));
			// These flags combined give an email keyboard in the edit screen.
			intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			intent.putExtra("content", email_content.getText().toString());
			intent.putExtra("hint", getString(com.common.utils.R.string.sEmail));
			startActivityForResult(intent,EMAIL_REQUEST_CODE);
			break;
		case R.id.rl_changepassword:
			intent = new Intent(context,ChangePassActivity.class);
			startActivityForResult(intent,CHANGEPASS_REQUEST_CODE);
			break;
		case R.id.rl_publish_boobuz:
			Tools.jumpToPersonalPage(context);
			break;
		case R.id.call_phone:
			String number = call_phone.getText().toString().trim();
			PhoneUtils.callPhoneNumber(context,number);
			break;
		case R.id.logout:
			UserLogic.loginOut(userId,context);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is Activity.RESULT_CANCELED, so a cancelled child activity changes nothing.
		if(resultCode==0){
			return;
		}
		switch (requestCode) {
		case KITKAT_LESS:
			// The picked gallery URI goes straight to the crop step.
			startPhotoZoom(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			File tempFile = new File(UserLogic.getCameraPath(context));
			// The camera image is re-encoded in place, with source and target the same path and
			// 1024 and 70 as arguments, before it is cropped.
			BitmapUtils.generateMiddleBmp(tempFile.getAbsolutePath(), tempFile.getAbsolutePath(), 1024, 70);
			startPhotoZoom(Uri.fromFile(tempFile));
		    break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
				
			}
			// modifyHeader runs even when data is null, so editAvatar is called after every
			// non-cancelled crop.
			modifyHeader(userId,context);
			break;
		case MOBILE_REQUEST_CODE:
			// The user bean is changed before the server call. Type 1 tells editUserBaseInfo that
			// this is a mobile change, which also needs the default user and saved region code
			// updated.
			if(user==null){
				break;
			}
			String et_content = data.getStringExtra("et_content");
			String regionId=data.getStringExtra("regionId");
			// Kept in a field because the asynchronous success callback in editUserBaseInfo builds
			// the saved region string from it.
			nationalAbb = data.getStringExtra("nationalAbb");
			user.setCountryCode(regionId);
			user.setMobile(et_content);
			editUserBaseInfo(user,mobile_content, regionId + split + et_content,1);
			break;
		case NICK_REQUEST_CODE:
			if(user==null){
				break;
			}
			String nick = data.getStringExtra("content");
			user.setNickName(nick);
			// Type 0 updates only the user record and profile info, not the default user.
			editUserBaseInfo(user,nick_content, nick,0);
			break;
		case EMAIL_REQUEST_CODE:
			// Only the email branch checks data and the returned value for null before changing
			// the bean.
			if(data!=null){
				String email=data.getStringExtra("content");
				if(email!=null&&user!=null){
					user.setEmail(email);
					editUserBaseInfo(user,email_content, email,0);
					
				}
			}
			
			break;
		case CHANGEPASS_REQUEST_CODE:
			if(user==null){
				break;
			}
			String newPassword = data.getStringExtra("new_password");
			String oldPassword = data.getStringExtra("old_password");
			// The child screen returns both passwords; the server call checks the old one.
			modifyPassword(oldPassword,newPassword,user);
			break;
		}
	}
	/**
	 * Shows a progress dialog and calls UserLogic.editAvatar. On success the returned bitmap is
	 * shown and saved at the avatar path, so initView finds it on the next visit. The dialog is
	 * dismissed on either outcome.
	 */
	private void modifyHeader(long userId,Context context) {
		DialogShowLogic.showDialog(context,context.getString(com.common.utils.R.string.sAlertPhotoUploading),true);
		UserLogic.editAvatar(userId, context, new UserLogic.BitmapCallBack() {
			@Override
			public void getBitmap(boolean isSuccess, Bitmap bit) {
				if(isSuccess){
					header.setImageBitmap(bit);
					saveBitmap(bit, UserLogic.getPath(userId, context));
					DialogShowLogic.dimissDialog();
				}else{
					DialogShowLogic.dimissDialog();
				}
			}
		});
	}
	 /**
	  * Asks a crop activity for a square 1:1 crop scaled to 200x200. The output is written to the
	  * crop path, and the result comes back as RESULT_REQUEST_CODE.
	  */
	 public void startPhotoZoom(Uri uri) {
		  Intent intent = new Intent("com.android.camera.action.CROP");
		  intent.setDataAndType(uri, "image/*");
		  intent.putExtra("crop", "true");
		  intent.putExtra("aspectX", 1);
		  intent.putExtra("aspectY", 1);
		  intent.putExtra("outputX", 200);
		  intent.putExtra("outputY", 200);
		  intent.putExtra("return-data", true);
		  String cropPath = UserLogic.getCropPath(context);
		  Uri cropPathUri = Uri.fromFile(new File(cropPath));
		  intent.putExtra(MediaStore.EXTRA_OUTPUT, cropPathUri);
		  startActivityForResult(intent, RESULT_REQUEST_CODE);
		 }
	 /**
	  * Non-null extras only gate the work. The image itself is read from the crop path file, not
	  * from the returned bundle, and then compressed back into the same path with 15 as the
	  * argument. I/O errors are printed and the file is left as it was.
	  */
	 private void getImageToView(Intent data) {
		  Bundle extras = data.getExtras();
		  if (extras != null) {
			  try {
				  String cropPath = UserLogic.getCropPath(context);
				  Uri cropPathUri = Uri.fromFile(new File(cropPath));
				  Bitmap croppedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cropPathUri);
				  ImageFactory imageFactory = new ImageFactory();
				   imageFactory.compressAndGenImage(croppedImage, UserLogic.getCropPath(context), 15);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			  
		  }
	}
	 /**
	  * Any existing file is deleted first, then the bitmap is written as PNG. Write errors are
	  * only printed, so the old avatar may be gone with no new one in its place.
	  */
	 public void saveBitmap(Bitmap bm, String path) {
		    File f = new File(path);
		    if(f.exists())
		    	f.delete();
		    try {
		        FileOutputStream out = new FileOutputStream(f);
		        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
		        out.flush();
		        out.close();
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(headerDialog!=null){
			headerDialog.initdialog(context, Gravity.BOTTOM, 0, 0, 0, 0);
		}
	}
	/**
	 * Sends the whole edited bean to the server and, on success, writes s into tv and saves the
	 * bean locally. Type 1 also rewrites the default user and the saved region-code string.
	 */
	private void editUserBaseInfo(final UserInfoBean bean,final TextView tv,final String s,final int type) {
		DialogShowLogic.showDialog(context,getString(com.common.utils.R.string.sAlertSubmiting),true);
		   HttpServicesImp.getInstance().editUserBaseInfo(bean, new HttpServicesImp.HttpRequestCallBack(){

			@Override
			public void onSuccess(String result,boolean isSuccess) {
				try {
					JSONObject jb=new JSONObject(result);
					String code=jb.getString("code");
					if(isSuccess){
						// isSuccess decides the outcome. The JSON code is used only to pick the
						// failure message.
						Toast.makeText(context, com.common.utils.R.string.sAlertModifySuccess, Toast.LENGTH_SHORT).show();
						tv.setText(s);
						DefaultUser defaultUser=UserOperDb.getInstance().getDefaultUser();
						if(type==1){
							if (s!=null){
								// s has the form code, separator, number. For example, "33  600"
								// gives ["33","600"].
								String[] codeAndMobile=s.split(split);
								// Saved as abbreviation, dash, code, equals sign, number;
								// nationalAbb "FR" with the example above gives "FR-33=600".
								SettingUtil.getInstance().saveRegionCodeMobile(nationalAbb+"-"+codeAndMobile[0]+"="+codeAndMobile[1]);
							}

							defaultUser.setCountryCode(bean.getCountryCode());
							defaultUser.setMobile(bean.getMobile());
							// The stored default user is cleared and then the updated copy is
							// saved.
							UserOperDb.getInstance().clearDefaultUser();
							UserOperDb.getInstance().saveDefaultUser(defaultUser);
						}
						UserOperDb.getInstance().updateUser(bean, bean.getUserId());
						// Passes the new nickname and image along with the user id.
						Tools.updateUserInfo(userId,bean.getNickName(),bean.getImage());
					}else{
						// Reloading discards the edits onActivityResult made to the in-memory
						// bean, so a later edit does not resend rejected values.
						user=UserOperDb.getInstance().getUserInfo(userId);
						// Code "01" means the mobile is already in use and "02" means the nickname
						// is taken; any other code shows a general failure.
						if(code.equals("01")){
						    Toast.makeText(context, com.common.utils.R.string.sAlertMobileExist, Toast.LENGTH_SHORT).show();	
						}else if(code.equals("02")){
						    Toast.makeText(context, com.common.utils.R.string.sAlertNickNameExist, Toast.LENGTH_SHORT).show();	
						}else{
						    Toast.makeText(context, com.common.utils.R.string.sAlertModifyFail, Toast.LENGTH_SHORT).show();	
						}
					}
					DialogShowLogic.dimissDialog();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			@Override
			public void onFailure(HttpException exception, String result) {
				// On a network failure the same reload undoes the local bean edits before the
				// error toast.
				user=UserOperDb.getInstance().getUserInfo(userId);
				DialogShowLogic.dimissDialog();
				Toast.makeText(context, com.common.utils.R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
			}
			
		});		
	}
	
	/**
	 * Sends the old and new passwords for the stored user id. On success the new password is
	 * written to both the user record and the default user.
	 */
	private void modifyPassword(String oldPassword,String newPassword,final UserInfoBean bean) {
		DialogShowLogic.showDialog(context,getString(com.common.utils.R.string.sAlertSubmiting),true);
		HttpServicesImp.getInstance().modifyPassword(SettingUtil.getInstance().getUserId(), oldPassword,newPassword,new HttpServicesImp.HttpRequestCallBack(){

			@Override
			public void onSuccess(String result,boolean isSuccess) {
				try {
					JSONObject jb=new JSONObject(result);
					String code = jb.getString("code");
					// The "04" wrong-old-password toast is separate from the isSuccess check. When
					// the call also fails, both it and the general failure toast are shown.
					if (code.equals("04")){
						Toast.makeText(context, com.common.utils.R.string.sAlertWrongOldPassword, Toast.LENGTH_SHORT).show();
					}
					if(isSuccess){
						bean.setPassword(newPassword);
						UserOperDb.getInstance().updateUser(bean, bean.getUserId());
						DefaultUser defaultUser=UserOperDb.getInstance().getDefaultUser();
						defaultUser.setPassword(newPassword);
						UserOperDb.getInstance().clearDefaultUser();
						// Same clear-then-save order as the mobile update in editUserBaseInfo.
						UserOperDb.getInstance().saveDefaultUser(defaultUser);
						Toast.makeText(context, com.common.utils.R.string.sAlertModifySuccess, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, com.common.utils.R.string.sAlertModifyFail, Toast.LENGTH_SHORT).show();
					}
					DialogShowLogic.dimissDialog();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}

			@Override
			public void onFailure(HttpException exception, String result) {
				// A network failure only closes the progress dialog and shows a toast; no local
				// data has changed at this point.
				DialogShowLogic.dimissDialog();
				Toast.makeText(context, com.common.utils.R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
			}
			
		});		
	}
	
}
