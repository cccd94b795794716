/*
 * Shows a list of picture addresses as full-screen pages in a ViewPager and opens it at the
 * "position" extra. Each page is a new ImageView that BitmapUtils loads and PhotoViewAttacher
 * makes zoomable; pages are removed from the pager when they are destroyed. A counter such as
 * "3/5" follows the selected page through onPageSelected and showIndex. The files field is set
 * before the adapter reads it, so it is never null.
 */
package com.synoria.map;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.trip.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The pictures of a text page ("files", their addresses) full screen and zoomable, starting at
 * "position"; "title" on top.
 */
public class WebViewPicturePreviewActivity extends BaseActivity {
	private List<String> files;
	private TextView indexTv;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_picture_preview);
		// A missing extra becomes an empty list, so getCount and showIndex still work with zero
		// pages.
		files = (List<String>) getIntent().getSerializableExtra("files");
		if (files == null)
			files = new ArrayList<String>();
		String title = getIntent().getStringExtra("title");
		SetTitleText(title == null ? "" : title);
		indexTv = (TextView) findViewById(R.id.map_preview_index);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final BitmapUtils bitmapUtils = new BitmapUtils(this);
		ViewPager pager = (ViewPager) findViewById(R.id.map_preview_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so matching is by
				// identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = new ImageView(WebViewPicturePreviewActivity.this);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The picture is loaded from its address by BitmapUtils, not in this method.
				bitmapUtils.display(view, files.get(position));
				// PhotoViewAttacher adds pinch and double-tap zoom to the view.
				new PhotoViewAttacher(view);
				container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		// Moving to a page that is already current (such as 0) reports no page change, so the
		// counter is set directly here as well.
		showIndex(position);
	}

	private void showIndex(int position) {
		// The counter is 1-based: position 2 of 5 files shows "3/5". With no files the counter is
		// blank.
		indexTv.setText(files.isEmpty() ? "" : (position + 1) + "/" + files.size());
	}
}
