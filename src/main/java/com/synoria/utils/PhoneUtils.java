/*
 * Opens the phone dialer, SMS composer, in-app browser or email composer for a given target, and
 * rewrites a few garbled name fragments in URLs. Each launcher catches and ignores every
 * exception, so a failed start shows nothing. An empty number or address does nothing, and dial
 * and SMS also stop with a toast when no SIM is present.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.map.BrowserActivity;

public class PhoneUtils {

	public static void callPhoneNumber(Context mContext, String number) {
		try {
			if (!TextUtils.isEmpty(number)) {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
					Toast.makeText(mContext,
							mContext.getString(R.string.sNoSimCard),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in, and the user still
				// places the call.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + number));
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	public static void sendSMS(Context mContext, String number) {
		try {
			if (!TextUtils.isEmpty(number)) {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
					Toast.makeText(mContext,
							mContext.getString(R.string.sNoSimCard),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent smsIntent = new Intent("android.intent.action.SENDTO",
						Uri.parse("smsto:" + number));
				smsIntent.putExtra("sms_body", " ");
				mContext.startActivity(smsIntent);
			}
		} catch (Exception e) {
		}
	}
	public static String replace(String url) {
		// Only the first pattern found, checked in this order, is replaced, but every occurrence
		// of it is: "h?tel" becomes "hotel", while a URL with two different patterns keeps the
		// second. url must not be null.
		if (url.contains("vend?me")) {
		    url = url.replace("vend?me", "vendome");
		} else if (url.contains("ran?ois")) {
		    url = url.replace("ran?ois", "rancois");
		} else if (url.contains("ar?ons")) {
		    url = url.replace("ar?ons", "arcons");
		} else if (url.contains("?tel")) {
			url = url.replace("?tel", "otel");
		}
		return url;
	}

	public static void openWebPage(Context mContext, String strURL) {
		try {
	         // Any string, empty included, is passed on unchanged as the url extra.
	         Intent intent = new Intent(mContext, BrowserActivity.class);
	         intent.putExtra("url", strURL);
	         mContext.startActivity(intent);

		} catch (Exception e) {
		}
	}
	
	public static void sendEmail(Context mContext, String mEmail){
		try
		{
			if (!TextUtils.isEmpty(mEmail)) {
				Intent data=new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:"+mEmail));
				mContext.startActivity(data);
			}
			
		}
		catch(Exception e)
		{
			
		}
	}
	


}
