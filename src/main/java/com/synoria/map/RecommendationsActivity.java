/*
 * Fills the header with a small five-star rating bar set to m_fRank and the review count followed
 * by the review label, when a POIDetailBookInfoBean is passed. The no-comment text is shown below
 * in every case.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

/**
 * The reviews of a product ("poiDetailBean", named "title"): its rating and the number of
 * reviews it has; the reviews themselves are listed when the data holds them.
 */
public class RecommendationsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		String title = getIntent().getStringExtra("title");
		// Without a title extra, the generic review title is used.
		SetTitleText(title == null ? getString(com.common.utils.R.string.sReview) : title);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		POIDetailBookInfoBean bean = (POIDetailBookInfoBean) getIntent().getSerializableExtra("poiDetailBean");
		LinearLayout header = (LinearLayout) findViewById(R.id.map_page_header);
		int pad = Tools.dp2Px(this, 16);
		header.setPadding(pad, pad, pad, pad);
		// A missing bean leaves the header empty, but the page still opens.
		if (bean != null) {
			RatingBar rating = new RatingBar(this, null, android.R.attr.ratingBarStyleSmall);
			rating.setNumStars(5);
			rating.setRating(bean.m_fRank);
			header.addView(rating, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView count = new TextView(this);
			// The count is joined directly to the label text, so 12 is followed by the label with
			// no space added.
			count.setText(bean.m_nReviewNumber + getString(com.common.utils.R.string.sAvis));
			header.addView(count);
		}
		TextView empty = (TextView) findViewById(R.id.map_list_empty);
		empty.setText(com.common.utils.R.string.sNoComment);
		empty.setVisibility(View.VISIBLE);
	}
}
