/*
 * A panel that layers a background image, an arrow image and an SVG file shown in a transparent
 * WebView inside the svg_view container. showSvg takes paths from a GuidanceInfoBean, keeps only
 * the last segment of each, and resolves it in the directory from FileUtils.getSvgPath. setSvg
 * takes bitmaps that are already decoded and a full SVG path. Both make the container visible,
 * hide the WebView when the SVG file does not exist, and clear any image view whose bitmap is
 * null.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synoria.bean.GuidanceInfoBean;
import com.synoria.trip.R;
import com.synoria.utils.FileUtils;

import java.io.File;

public class SvgView extends RelativeLayout {
	private Context context;
	private ImageView bg;
	private ImageView arrow;
	private RelativeLayout svg_view;
	private WebView webView;

	public SvgView(Context context) {
		super(context);
		this.context = context;
		inflateView();
	}

	public SvgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateView();
	}

	public SvgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflateView();
	}

	public void showSvg(GuidanceInfoBean gib) {
		svg_view.setVisibility(View.VISIBLE);
		// Keeps the text after the last slash, so "a/b/c.svg" becomes "c.svg"; a path with no
		// slash stays whole because lastIndexOf returns -1.
		String jvSvgname = gib.sJVSVG.substring(gib.sJVSVG.lastIndexOf("/") + 1);
		String jvSvgpath = FileUtils.getSvgPath(this.context) + jvSvgname;
		String jvBgname = gib.sJVBg.substring(gib.sJVBg.lastIndexOf("/") + 1);
		String jvBgpath = FileUtils.getSvgPath(this.context) + jvBgname;
		String jvArrowname = gib.sJVArrow.substring(gib.sJVArrow.lastIndexOf("/") + 1);
		String jvArrowpath = FileUtils.getSvgPath(this.context) + jvArrowname;
		// Only an existing regular file is loaded; otherwise the WebView is hidden, so a
		// previously shown SVG is not left on screen.
		if (new File(jvSvgpath).isFile()) {
			webView.setVisibility(View.VISIBLE);
			
			try {
				webView.loadUrl("file://" + jvSvgpath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			webView.setVisibility(View.GONE);
		}
		// BitmapFactory.decodeFile returns null for a missing or undecodable file, and that clears
		// the matching image view below.
		Bitmap bgBit = BitmapFactory.decodeFile(jvBgpath);
		Bitmap arrowBit = BitmapFactory.decodeFile(jvArrowpath);
		if (null != bgBit) {
			bg.setImageBitmap(bgBit);
		} else {
			bg.setImageBitmap(null);
		}
		if (null != arrowBit) {
			arrow.setImageBitmap(arrowBit);
		} else {
			arrow.setImageBitmap(null);
		}
	}
	
	/**
	 * bgBit and arrowBit may be null to clear their image views, while svgPath is used as a full
	 * file path.
	 */
	public void setSvg(Bitmap bgBit, Bitmap arrowBit, String svgPath){
		svg_view.setVisibility(View.VISIBLE);
		if (null != bgBit) {
			bg.setImageBitmap(bgBit);
		} else {
			bg.setImageBitmap(null);
		}
		if (null != arrowBit) {
			arrow.setImageBitmap(arrowBit);
		} else {
			arrow.setImageBitmap(null);
		}
		
		
		if (new File(svgPath).isFile()) {
			webView.setVisibility(View.VISIBLE);
			try {
				webView.loadUrl("file://" + svgPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			webView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * bg and arrow are looked up through this view after addView, and the other views through the
	 * inflated root.
	 */
	private void inflateView() {
		View myView = LayoutInflater.from(context).inflate(R.layout.svg_view, null);
		this.addView(myView);
		svg_view = (RelativeLayout) myView.findViewById(R.id.svg_view);
		bg = (ImageView) findViewById(R.id.bg);
		arrow = (ImageView) findViewById(R.id.arrow);
		webView = (WebView) myView.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// A wide viewport in overview mode with an initial scale of 1 percent lets the page zoom
		// out so the SVG fits the view.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setBlockNetworkImage(false);
		// The transparent background lets the views behind the SVG show through.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setInitialScale(1);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setClickable(false);
	}
	

}
