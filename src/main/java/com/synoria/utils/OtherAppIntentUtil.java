package com.synoria.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.common.beans.AppJumpInfoBean;
import com.google.gson.Gson;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;

/**
 * Data another app opened this one with: a link carrying a "jumpInfo" parameter (the same jump a
 * sibling app sends as an extra) is taken as the pending jump; a "geo:lat,lng" location puts the
 * map there.
 */
public class OtherAppIntentUtil {

	private static OtherAppIntentUtil instance;

	public static synchronized OtherAppIntentUtil getInstance() {
		if (instance == null) {
			instance = new OtherAppIntentUtil();
		}
		return instance;
	}

	public void getOtherAppUriData(Activity activity) {
		Intent intent = activity.getIntent();
		Uri uri = intent == null ? null : intent.getData();
		if (uri == null) {
			return;
		}
		if ("geo".equalsIgnoreCase(uri.getScheme())) {
			showGeo(uri.getSchemeSpecificPart());
			return;
		}
		try {
			String jumpInfo = uri.getQueryParameter("jumpInfo");
			if (!TextUtils.isEmpty(jumpInfo)) {
				SynoriaApplication.jumpInfoBean = new Gson().fromJson(jumpInfo, AppJumpInfoBean.class);
			}
		} catch (Exception e) {
			Debuglog.i("OtherAppIntentUtil", "bad link: " + uri);
		}
	}

	/** "lat,lng" or "lat,lng?q=..." */
	private void showGeo(String part) {
		if (part == null) return;
		int q = part.indexOf('?');
		String coords = q >= 0 ? part.substring(0, q) : part;
		String[] ll = coords.split(",");
		if (ll.length < 2) return;
		try {
			double lat = Double.parseDouble(ll[0].trim());
			double lng = Double.parseDouble(ll[1].trim());
			if (lat == 0 && lng == 0) return;
			final MPoint p = MathLib.LatLon2Mercat(lat, lng);
			Runnable move = new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetPosStyle(2);
					CTopWnd.SetPosition(p.x, p.y);
				}
			};
			if (SynoriaApplication.zorroHandler != null) {
				SynoriaApplication.zorroHandler.post(move);
			} else {
				move.run();
			}
		} catch (NumberFormatException e) {
			Debuglog.i("OtherAppIntentUtil", "bad location: " + part);
		}
	}
}
