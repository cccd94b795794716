/*
 * Shows one message's text, with its expressions rendered, centered in large selectable type that
 * scrolls when it is long; tapping the text closes the screen.
 */
package com.synoria.chat.activitys;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.map.BaseActivity;
import com.synoria.utils.Tools;

/**
 * A message text ("text") full screen, large and selectable; a tap closes it.
 */
public class ShowChatTextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setFillViewport(true);
		TextView textView = new TextView(this);
		// 24 dp turned into pixels for this screen's density, used on all four sides.
		int pad = Tools.dp2Px(this, 24);
		textView.setPadding(pad, pad, pad, pad);
		textView.setGravity(Gravity.CENTER);
		// Size 24 in the default unit of `setTextSize`, scaled pixels.
		textView.setTextSize(24);
		textView.setTextIsSelectable(true);
		textView.setText(ExpressionUtil.getText(this, getIntent().getStringExtra("text")));
		// Together with `setFillViewport(true)`, this lets short text fill the screen and sit in
		// its center, while long text scrolls.
		scrollView.addView(textView, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT));
		setContentView(scrollView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
