/*
 * Puts a moment view for the user id from the intent into the header area of the shared list
 * layout, whose own list is hidden.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.synoria.trip.R;
import com.synoria.views.PoiDetailViews.BoobuzMomentView;

/**
 * All moments of one user ("userId").
 */
public class MomentListActivty extends BaseActivity {
	private BoobuzMomentView momentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		SetTitleText(com.common.utils.R.string.sMoments);
		findViewById(R.id.map_list).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The user id defaults to 0 when the extra is absent.
		momentView = new BoobuzMomentView(this, getIntent().getLongExtra("userId", 0));
		((LinearLayout) findViewById(R.id.map_page_header)).addView(momentView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDestroy() {
		// The view's recyclerView is called before the base class's onDestroy runs.
		momentView.recyclerView();
		super.onDestroy();
	}
}
