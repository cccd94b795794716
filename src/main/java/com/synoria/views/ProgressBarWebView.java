package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top edge. Until the screen sets its own
 * WebChromeClient, the bar follows the page progress and the title view shows the page title.
 */
public class ProgressBarWebView extends WebView {
	private ProgressBar progressBar;
	private android.widget.TextView titleTextView;

	public ProgressBarWebView(Context context) {
		this(context, null);
	}

	public ProgressBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		progressBar.setMax(100);
		addView(progressBar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (titleTextView != null && title != null) {
					titleTextView.setText(title);
				}
			}
		});
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setTitleTextView(android.widget.TextView titleTextView) {
		this.titleTextView = titleTextView;
	}
}
