package com.synoria.views.SortListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Alphabetical list with an index bar on its right edge that holds the letters the list contains.
 * Touching a letter jumps to its letter row.
 */
public class LetterListView extends FrameLayout {
	private ListView listView;
	private com.synoria.views.LetterListView indexBar;
	private LetterBaseListAdapter<?> adapter;

	public LetterListView(Context context) {
		this(context, null);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		listView.setVerticalScrollBarEnabled(false);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indexBar = new com.synoria.views.LetterListView(context);
		int barWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		addView(indexBar, new LayoutParams(barWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		indexBar.setOnTouchingLetterChangedListener(new com.synoria.views.LetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(Character s) {
				if (adapter != null) {
					int position = adapter.getLetterPosition(s);
					if (position >= 0) {
						listView.setSelection(position);
					}
				}
			}
		});
	}

	public void setAdapter(LetterBaseListAdapter<?> adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	/** Fills the index bar with the adapter's letters, spread over height (0: the bar's height). */
	public void setLetterAdapter(int height, boolean portrait) {
		if (adapter != null) {
			indexBar.setLetters(adapter.getLetters(), height, portrait);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
