/*
 * Activity that the WeChat SDK sends login and share results to. onCreate creates and registers
 * the API and passes it the launching intent, and onNewIntent repeats this for a reused instance.
 * A successful auth response sends its code to the server for login, stores the returned identity
 * in SettingUtil, then downloads the avatar and uploads it again. Any other successful response is
 * counted as a share record. The activity finishes after every response, without waiting for this
 * asynchronous work.
 */
package com.synoria.trip.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are only logged.
		Debuglog.i("eeee", "222-->"+req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		Debuglog.i("eeee", "333-->"+resp.getType());
		// Only ERR_OK does any work; cancel, denial and any other code go straight to finish.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			//登录成功
			
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
				
				final String code = sendAuthResp.code;
				 // The auth code is sent together with the device id from Tools.getIemi(), which
				 // is also used to build the "nav/" value.
				 HttpServicesImp.getInstance().weChatLogin(code, "YOUR_WECHAT_APP_ID", "", "", Tools.getIemi(), "nav/" + Tools.getIemi(), "1", new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (isSuccess) {
							try {
								JSONObject resultJson = new JSONObject(result);
								final String loginId = resultJson.optString("loginId");
								final int sameDevice = resultJson.optInt("sameDevice");
								// getInt and getLong throw when userType or id is missing, which
								// skips every settings save below; the opt fields fall back to 0
								// or an empty string.
								final int userType =resultJson.getInt("userType");
								final long userId = resultJson.getLong("id");
								final int certify = resultJson.optInt("certify");
								
								String passwordstr = resultJson.optString("pwd");
								final String MD5pwd = SHA1Util.Md5(passwordstr);
								final String imageUrl = resultJson.optString("imageurl");
								
								SettingUtil.getInstance().setIsSameDeviceValue(sameDevice);
								SettingUtil.getInstance().saveLoginId(loginId);
								SettingUtil.getInstance().saveBitUserType(userType);
								SettingUtil.getInstance().saveUserId(userId);
								
								// The avatar is written to a per-user local path, so it must be
								// known before the upload thread reads the file back.
								final String targePath = FileUtils.getUserHeaderNativePath(userId);
								HttpServicesImp.getInstance().downloadAvatar(imageUrl, targePath, new HttpServicesImp.HttpDownloadCallBack() {
									
									@Override
									public void onSuccess(Object result, boolean isSuccess) {
										if (isSuccess) {
											// upload the downloaded avatar and register its new address
											new Thread(new Runnable() {
												@Override
												public void run() {
													File file = new File(targePath);
													String imageUrl = AmazonS3Util.uploadFile(file.getName(), file, "example-photo-bucket");
													if (!TextUtils.isEmpty(imageUrl)) {
														HttpServicesImp.getInstance().editAvatar(userId, imageUrl, new HttpServicesImp.HttpRequestCallBack() {
															
															@Override
															public void onSuccess(String result, boolean isSuccess) {
															}
															
															@Override
															public void onFailure(HttpException exception, String result) {
															}
														});
													}
												}
											}).start();
										}
									}
									
									@Override
									public void onFailure(HttpException exception, String result) {
									}
								});
								Debuglog.i("result", "login success");
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
					
					@Override
					public void onFailure(HttpException exception, String result) {
						Debuglog.i("failed", result);
						
					}
				});
			 }
			//分享成功
			else {
				// Constant.bShareWechatFriends selects which record id is added for a share.
				if (Constant.bShareWechatFriends) {
					StaticRecordLogic.getInstance().addRecord(100000009);
				}else{
					StaticRecordLogic.getInstance().addRecord(100000010);
				}
			}
			break;
		//用户取消
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			
			break;
			//用户拒绝
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			
			break;
		}
		// Reached for every error code, so the activity never stays open after a response.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API is registered before handleIntent so the SDK can dispatch the launching intent
		// to this handler.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
        try {	
            // Exceptions from handling the launching intent are caught and printed so onCreate
            // still completes.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
             e.printStackTrace();
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this newest intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
}
