/*
 * Shows the about screen with the installed version name and handles taps on the feedback,
 * legal-info and update-check rows. Feedback sends signed-out users to the login guide and
 * signed-in users into a chat with the first world call-center room. The update check needs a
 * network connection. It fetches version information if SynoriaApplication.apkVersionInfo is still
 * null, then compares the installed version code with the newest one. It then either offers the
 * update dialog or reports that the app is current.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.download.DownloadUtils;

import java.io.File;
import java.util.List;

public class AboutActivity extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Captured at construction so the anonymous callbacks below can reach this activity as a
	 * Context.
	 */
	private Context context = this;
	private Intent intent;
	private TextView urlValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		SetTitleText(com.common.utils.R.string.sAbout);
		initView();
	}

	private void initView() {
		View rlFeedBack = findViewById(R.id.rl_feedback);
		View rlLawInfo = findViewById(R.id.rl_law_info);
		rlFeedBack.setOnClickListener(this);
		rlLawInfo.setOnClickListener(this);
		findViewById(R.id.check_update).setOnClickListener(this);
		TextView showVersionText =(TextView) findViewById(R.id.show_version);
		PackageInfo packageInfo = null;
		try {
			// Flag 0 asks for no extra package details; only versionName is read afterwards.
			packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName;
		versionName = packageInfo.versionName;
		// The fixed suffix is appended to the version name as given, so a version "1.0" displays
		// as "1.0 (40382)".
		versionName = versionName + " (40382)";
		showVersionText.setText(versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_feedback:
				// A negative user id from SettingUtil is treated as signed out; the login screen
				// receives showPos 0 and finish true as extras.
				if(SettingUtil.getInstance().getUserId()<0){
					Intent intent = new Intent(context, GuideLoginActivity.class);
					intent.putExtra("showPos",0);
					intent.putExtra("finish", true);
					startActivity(intent);
				}else {

					List<CallCenterRoomBean> worldCenterList = CallCenterLogic.getInstance().getWorldCallcenter();
					// The first world call-center room is the feedback target. The session bean
					// built from it starts with empty text content, a text message type, no unread
					// messages and the current time.
					final CallCenterRoomBean bean = worldCenterList.get(0);
					Intent intent = new Intent(context,CallcenterChatActivity.class);
					ChatSessionBean sessionBean = new ChatSessionBean();
					sessionBean.setRoomJid(bean.getCallcenterJID());
					sessionBean.setRoomName(bean.getCallcenterName());
					sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
					sessionBean.setRoomID(bean.getCallcenterID());
					sessionBean.setContent("");
					sessionBean.setType("msg_type_text");
					sessionBean.setIsdispose("0");
					sessionBean.setChatType("callcenterChat");
					sessionBean.setNotReadCount(0);
					sessionBean.setTime(DateUtils.getCurrTime());
					intent.putExtra("ChatSessionBean",sessionBean);
					intent.putExtra("CallCenterRoomBean", bean);
					intent.putExtra("softinput", true);
					startActivity(intent);
				}
				break;
			case R.id.check_update:
				if (!Utils.isNetworkConnected()) {
					Tools.showToast(com.common.utils.R.string.sAlertNetError);
					return;
				}
				final int versionCode = Tools.getVersionCode();
				// When no version info is cached, Tools.setVersionCode loads it and reports
				// through setVersion; b being false means the lookup failed, and a failure toast
				// is shown.
				if(SynoriaApplication.apkVersionInfo == null){
					Tools.setVersionCode(new NewMapDownloadActivity.VersionCallBack() {
						@Override
						public void setVersion(boolean b) {
							if (b) {
								// The callback reads the freshly filled apkVersionInfo; an
								// installed code lower than getCheckNewVersion opens the update
								// dialog.
								if (versionCode < SynoriaApplication.apkVersionInfo.getCheckNewVersion()) {
									DownloadUtils.showCheckUpdateDialog(context, new SplashActivity.updateDialogCallBack() {

										@Override
										public void success() {

										}

										@Override
										public void cancel() {
											// Cancelling removes any existing file named
											// Update.apk, with its path built from the app's
											// external files directory.
											String path = context.getExternalFilesDir(null).getAbsolutePath();
											String fileName = path+"Update.apk";
											File file = new File(fileName);
											if(file.exists()){
												file.delete();
											}
										}
									});
								} else {
									Toast.makeText(context, context.getString(com.common.utils.R.string.sNewestVersion), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, context.getString(com.common.utils.R.string.sGetFailed), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else {
					// With version info already cached, the same comparison runs at once, without
					// another lookup.
					if (versionCode < SynoriaApplication.apkVersionInfo.getCheckNewVersion()) {
						DownloadUtils.showCheckUpdateDialog(context, new SplashActivity.updateDialogCallBack() {

							@Override
							public void success() {

							}
							@Override
							public void cancel() {
								String path = context.getExternalFilesDir(null).getAbsolutePath();
								String fileName = path + "Update.apk";
								File file = new File(fileName);
								if (file.exists()) {
									file.delete();
								}
							}
						});
					} else {
						Tools.showToast(com.common.utils.R.string.sNewestVersion);
					}
				}
				break;
			default:
				break;
		}

	}

	private void shareMessage() {
		// Shares the fixed trip share text through Tools.SimpleShare, with this activity as the
		// host.
		Tools.SimpleShare(this, getString(com.common.utils.R.string.sharetext_trip));
	}
}
