/*
 * Builds a price screen by reusing the list layout and hiding its list, then adding a picture and
 * a WebView to the page header. A background task reads the picture and the price page from the
 * archive at "path" and returns both in one array. onPostExecute puts them into those two views.
 * When there is no page, a "no information" paragraph is shown instead.
 */
package com.synoria.map;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

/**
 * The prices of a tour ("productCode", named "tripName"): its picture ("pictureId") and its price
 * page, both from the tour's map data ("path").
 */
public class ViatorPriceDisplayActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		final String productCode = getIntent().getStringExtra("productCode");
		String name = getIntent().getStringExtra("tripName");
		// 0 means no picture, and doInBackground then skips reading one.
		final long pictureId = getIntent().getLongExtra("pictureId", 0);
		final String path = getIntent().getStringExtra("path");
		SetTitleText(TextUtils.isEmpty(name) ? getString(com.common.utils.R.string.sPriceAndOption) : name);
		findViewById(R.id.map_list).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout header = (LinearLayout) findViewById(R.id.map_page_header);
		final ImageView picture = new ImageView(this);
		picture.setAdjustViewBounds(true);
		picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		header.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		final WebView priceView = new WebView(this);
		// Colour 0 is fully transparent, so the page shows over the screen background.
		priceView.setBackgroundColor(0);
		header.addView(priceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The density is truncated to an int, for example 1.5 to 1 and 2.75 to 2, before it is
		// passed to the picture reader.
		final int density = (int) getResources().getDisplayMetrics().density;
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... params) {
				Bitmap bitmap = null;
				String page = null;
				// Without a path neither read runs, so both slots stay null and only the fallback
				// text shows.
				if (!TextUtils.isEmpty(path)) {
					if (pictureId != 0)
						bitmap = Tools.getZipPicByZipPath(pictureId, path, density);
					if (!TextUtils.isEmpty(productCode))
						page = TbWebViewActivity.readZipPage(path, productCode);
				}
				// Slot 0 holds the bitmap and slot 1 the page; onPostExecute casts them by these
				// positions.
				return new Object[] { bitmap, page };
			}

			@Override
			protected void onPostExecute(Object[] result) {
				// If the screen is already closing, its views are left untouched.
				if (isFinishing())
					return;
				if (result[0] != null)
					picture.setImageBitmap((Bitmap) result[0]);
				String page = (String) result[1];
				if (page == null)
					page = "<p>" + getString(com.common.utils.R.string.sNoInformation) + "</p>";
				// The page's text colour is adjusted first, then the page is wrapped with the
				// shared HTML header and loaded with an empty base URL.
				priceView.loadDataWithBaseURL("", Tools.convertHtmlWithHeader(ThemeChangeLogic.setWebviewTextColor(page)),
						"text/html", "UTF-8", "");
			}
		}.execute();
	}
}
