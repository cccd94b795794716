package com.synoria.map.logics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synoria.map.BrowserActivity;

/**
 * Web client of the travel information pages: web links open in the app's browser screen,
 * mail and phone links in the matching app, and the page's own anchors stay in the page.
 */
public class TourWebViewClient extends WebViewClient {

	private final Activity activity;

	public TourWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			Intent intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
			return true;
		}
		if (url.startsWith("mailto:") || url.startsWith("tel:")) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				// no app for it
			}
			return true;
		}
		return false;
	}
}
