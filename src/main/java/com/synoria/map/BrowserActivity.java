/*
 * Shows a web page, given as the "url" intent extra, inside an embedded WebView with back,
 * forward/stop, reload and open-in-external-browser buttons. initView wires the buttons and loads
 * the themed icons. initData configures the WebView and its clients, then starts the load. The
 * WebViewClient keeps currentUrl in step with navigation. The inner chrome client drives
 * isLoading, the progress bar and the state of the back and forward buttons, so the go button
 * stops a load in progress and otherwise goes forward. Downloads are handed to another app.
 * typedArray is fetched in initView and recycled in onDestroy.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.ProgressBarWebView;

public class BrowserActivity extends BaseActivity implements View.OnClickListener
{
	private TextView titleTv;
	private ProgressBarWebView mWebView;
	private String currentUrl;
	private ImageView backView;
	private ImageView goView;
	private ImageView reloadView;
	/**
	 * Starts true in onCreate, turns false when progress reaches 100, and turns true again on any
	 * lower progress value; onClick reads it to decide what the go button does.
	 */
	private boolean isLoading;
	private ProgressBar progressbar;
	/**
	 * Themed attribute array whose drawables are read by fixed index for the button icons; it is
	 * recycled in onDestroy, so it must not be read after that.
	 */
	private TypedArray typedArray;
	private ImageView openBrowserView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the first load, so a tap on the go button before any progress callback stops
		// loading instead of trying to go forward.
		isLoading = true;
		setContentView(R.layout.activity_browser);
		initView();
		initData();
	}
	private void initView(){
		typedArray = ThemeChangeLogic.getViewTyped(this);
		mWebView = (ProgressBarWebView)findViewById(R.id.webView);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		backView = (ImageView) findViewById(R.id.textview_back);
		backView.setOnClickListener(this);
		goView = (ImageView) findViewById(R.id.textview_go);
		goView.setOnClickListener(this);
		reloadView = (ImageView) findViewById(R.id.textview_reload);
		titleTv = (TextView)findViewById(com.common.utils.R.id.top_bar_title);
		reloadView.setOnClickListener(this);
		titleTv.setText(com.common.utils.R.string.sLoading);
		openBrowserView = (ImageView) findViewById(com.common.utils.R.id.general_img_btn);
		openBrowserView.setVisibility(View.VISIBLE);
		openBrowserView.setOnClickListener(this);
		openBrowserView.setImageDrawable(typedArray.getDrawable(272));
	}
	private void initData(){

		String url = getIntent().getStringExtra("url");
		
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		//默认文本编码
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		//方法将WebView中的水平滚动条和垂直滚动条的枚举保存,以后以能够设置滚动条了
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		//支持缩放
		mWebSettings.setBuiltInZoomControls(true);
		//可以缩放，出现缩放工具
		mWebSettings.setSupportZoom(true);
		
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		mWebSettings.setDisplayZoomControls(false);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// Loading the link here and returning true keeps every followed link inside this
				// WebView, and currentUrl records the requested address.
				view.loadUrl(url); 
				currentUrl = url;
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Redirects can make the final address differ from the requested one, so
				// currentUrl is refreshed from the WebView itself; this is the address the
				// open-in-browser button uses.
				currentUrl = mWebView.getUrl();
				Log.d("","onpagefinished方法！！！！！！");
			}
			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mWebView.requestFocus();
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
				// the default implementation cancels the load on certificate errors
				super.onReceivedSslError(view, handler, error);
			}
		
			
		});
		
		mWebView.setTitleTextView(titleTv);
		mWebView.setWebChromeClient(new WebChromeClient());
		// The progress bar belongs to the custom WebView; the chrome client below shows, advances
		// and hides it.
		progressbar = mWebView.getProgressBar();
		
		if(!(url.startsWith("http://")||url.startsWith("https://"))){
			mWebView.loadUrl("http://"+url);	
		}else{
			mWebView.loadUrl(url);
		}
		
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The WebView does not download anything itself; the URL goes out as an
				// ACTION_VIEW intent to whichever app handles it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		case R.id.textview_go:
			// While a page is loading the go button acts as stop; once loading has finished it
			// goes forward, and only when forward history exists.
			if(isLoading){
				mWebView.stopLoading();
			}else{
				if(mWebView.canGoForward()){
					mWebView.goForward();
				}
			}
			break;
		case R.id.textview_back:
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}
			break;
		case R.id.textview_reload:
			mWebView.reload();
			break;
		case com.common.utils.R.id.general_img_btn:

				String strURL = currentUrl;

				try
				{
					if(!TextUtils.isEmpty(strURL))
					{
						Intent myIntent = new Intent();
						myIntent.setAction("android.intent.action.VIEW");  
						if(!strURL.startsWith("http"))
							strURL = "http://" + strURL;
						Uri content_url = Uri.parse(strURL); 
						myIntent.setData(content_url);
						startActivity(myIntent);
					}
				}
				catch(Exception e)
				{
				}

			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		typedArray.recycle();
	}
	public class WebChromeClient extends android.webkit.WebChromeClient{  
        @Override  
        public void onProgressChanged(WebView view, int newProgress) {  
        	try {
        		// At 100 the bar hides, isLoading clears and both buttons are refreshed from the
        		// history: clickable with a themed icon when a step is possible, otherwise
        		// unclickable with a fixed disabled icon.
        		if(newProgress==100){
            		progressbar.setVisibility(View.GONE);//加载完网页进度条消失  
            		isLoading = false;
            		if(mWebView.canGoBack()){
						backView.setClickable(true);
						backView.setImageDrawable(typedArray.getDrawable(418));
					}else{
						backView.setClickable(false);
						backView.setImageDrawable(getResources().getDrawable(com.common.utils.R.drawable.icon_browser_previous_disable));
					}
					if(mWebView.canGoForward()){
						goView.setClickable(true);
						goView.setImageDrawable(typedArray.getDrawable(417));
					}else{
						goView.setClickable(false);
						goView.setImageDrawable(getResources().getDrawable(com.common.utils.R.drawable.icon_browser_next_disable));
					}
            	}else{
            		// Any value below 100 puts the go button into its stop role: it gets a
            		// different themed icon, isLoading is set, and the bar is shown again if it
            		// was hidden.
            		goView.setImageDrawable(typedArray.getDrawable(420));
            		isLoading = true;
    				if(progressbar.getVisibility()==View.GONE){  
    					progressbar.setVisibility(View.VISIBLE);  
    				}  
    				progressbar.setProgress(newProgress);  
        		}
			} catch (Exception e) {
			}
              
            super.onProgressChanged(view, newProgress);  
        }   
        @Override  
        public void onReceivedTitle(WebView view, String title) {  
            super.onReceivedTitle(view, title);  
            // A null title is skipped, so the text shown before (initially the loading text)
            // stays.
            if (title != null) {
				titleTv.setText(title);
			}
        }  
        
          
    }
	@Override
	public Resources getResources() {
		// Every resource lookup in this activity, including the disabled icons above, goes through
		// the resources Tools returns for the app locale instead of the default ones.
		return Tools.getResource(Tools.getAppLocale());
	}
}
