/*
 * Sends the user between the suite's apps by opening a package's store page, listing the other
 * suite packages, or launching the map app with a navigation request that falls back to the store
 * page on failure.
 */
package com.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

public class CommonUtils {

	public static void jump2AppMarket(Context mContext,String pkName){
		try{
			// Failures, such as no app handling the market URI, are caught and only printed, so
			// callers get no signal.
			String sURL = "market://details?id=" + pkName;
			Intent localIntent = new Intent("android.intent.action.VIEW");
			localIntent.setData(Uri.parse(sURL));
			mContext.startActivity(localIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static List<String> getUninstallApkInfo(Context mContext){
		String currentAppPkName = mContext.getPackageName();
		List<String> uninstallApkInfo = new LinkedList<String>();
		// Each suite package except the running app is added, in map, booking, trip, buzz order;
		// nothing checks whether it is installed.
		if(!CommonConstant.PACKAGENAME_BOOBUZ_MAP.equals(currentAppPkName))
			uninstallApkInfo.add(CommonConstant.PACKAGENAME_BOOBUZ_MAP);
		
		if(!CommonConstant.PACKAGENAME_BOOBUZ_BOOKING.equals(currentAppPkName))
			uninstallApkInfo.add(CommonConstant.PACKAGENAME_BOOBUZ_BOOKING);
		
		if(!CommonConstant.PACKAGENAME_BOOBUZ_TRIP.equals(currentAppPkName))
			uninstallApkInfo.add(CommonConstant.PACKAGENAME_BOOBUZ_TRIP);
		
		if(!CommonConstant.PACKAGENAME_BOOBUZ_BUZZ.equals(currentAppPkName))
			uninstallApkInfo.add(CommonConstant.PACKAGENAME_BOOBUZ_BUZZ);
		
		return uninstallApkInfo;
	}
	
	//打开地图算路
	public static void jump2PathCalcInMapAPP(Context mContext,double x,double y,String name){
		try {
			PackageManager packageManager = mContext.getPackageManager();
			// getLaunchIntentForPackage returns null when the map app is not installed, so
			// putExtra throws and the catch opens its store page.
			Intent intent = packageManager.getLaunchIntentForPackage(CommonConstant.PACKAGENAME_BOOBUZ_MAP);
			intent.putExtra("x", x);
			intent.putExtra("y", y);
			intent.putExtra("function", "nav");
			intent.putExtra("name", name);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.jump2AppMarket(mContext, CommonConstant.PACKAGENAME_BOOBUZ_MAP);
		}
	}
}
