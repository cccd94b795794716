/*
 * When the device's network state changes and a connection is up, asks the server to update the
 * device region, with an empty callback, and on a new thread fetches IP data through AmazonS3Util,
 * saving it only if it is non-empty. Everything after that runs only while the app is running. On
 * a connection it then clears the version code, may request the logged-in user's own info, syncs
 * the map purchase expiry and, on wifi or when allowed by setting, sends pending records and
 * uploads. Last, it sends a broadcast whose action reflects the new state.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.map.Utils;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

/**
 * 网路广播监听
 *
 */
public class InternetChangeListener extends BroadcastReceiver {
	
	 @Override
	 public void onReceive(final Context context, final Intent intent) {
		final Intent netIntent = new Intent();
		// Connectivity is read once, and the three later checks reuse the same value so they agree
		// within one broadcast.
		boolean isNetworkConnected = Tools.isNetworkConnected(); 
		if(isNetworkConnected){
			HttpServicesImp.getInstance().updateDeviceRegion(new HttpServicesImp.HttpRequestCallBack() {

				@Override
				public void onSuccess(String result, boolean isSuccess) {
				}

				@Override
				public void onFailure(HttpException exception, String result) {
				}
			} );
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String ipData = AmazonS3Util.getIpData();
					if (!TextUtils.isEmpty(ipData)) {
						SettingUtil.getInstance().saveIpInfo(ipData);
					}
				}
			}).start();
		}
		
		// The region update and IP fetch above run even when the app is not running; every step
		// below does not.
		if(!Tools.isAppRunning(context)){
			Debuglog.d("Synoria", "Synoria is not Running");
			return;
		}
		if(isNetworkConnected){
			Tools.setVersionCode(null);
			
			// The own-info request runs only for a logged-in user (loginSuccess() above zero) who
			// has no XMPP connection object yet.
			if(SettingUtil.getInstance().loginSuccess()>0){
				if (SynoriaApplication.xmppConnection==null) {
					HttpServicesImp.getInstance().getMyselfInfoById(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {

						@Override
						public void onSuccess(String result, boolean isSuccess) {
						}

						@Override
						public void onFailure(HttpException exception, String result) {
						}
					} );
					
				}else if(!SynoriaApplication.xmppConnection.isConnected()||!SynoriaApplication.xmppConnection.isAuthenticated()){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
						}
					}).start();
				}
			}
			MapPurchaseLogic.getInstance().syncExpireTime();
		}
		if (isNetworkConnected) {
			if(Utils.isWifiOk()){
				netIntent.setAction("internet_available");
				StaticRecordLogic.getInstance().sendAllRecords();
			}
			// Moments, experiences and reviews are sent on wifi, or on mobile data when the
			// snapshot traffic setting is on, and only once Constant.bInitNavSystem is set.
			if(Utils.isWifiOk()||SettingUtil.getInstance().getSnapshotTrafficshotShowState()){
				if(Constant.bInitNavSystem){
					SocketServiceImp.sendDBMoment();
					ExperienceUtils.autoSend();
					SendReviewUtils.autoSendReview();
				}
			}
		}else if(!SynoriaApplication.isMobileDownload)
		{
			netIntent.setAction("internet_inavailable");
		}
			// Sent even when no action was set, for example when connected without wifi, or when
			// offline while SynoriaApplication.isMobileDownload is true.
			context.sendBroadcast(netIntent);


	 }

}
