/*
 * Builds a GridView backed by an inner adapter that reads the page's emojis array, with one extra
 * cell after the emoji drawn as the delete icon. The click listener maps a position through the
 * same array, so positions below emojis.length give that emoji and the last cell gives "delete".
 * initHistoryEmoji swaps the array and refreshes the grid; the column count follows the
 * orientation.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.utils.Tools;

/**
 * One page of the emoji panel: a grid of emoji followed by the delete key, which is passed on as
 * "delete".
 */
public class Emoji_ExpView extends LinearLayout {
	private String[] emojis;
	private GridView grid;
	private EmojiAdapter adapter;
	private EmojiItemClickListener emojiItemClickListener;

	public Emoji_ExpView(Context context, String[] emojis) {
		super(context);
		// Null becomes an empty array, so the page then shows only the delete key and the length
		// checks keep working.
		this.emojis = emojis == null ? new String[0] : emojis;
		grid = new GridView(context);
		// 14 columns in landscape, 8 in portrait; onConfigurationChangedView applies the same
		// numbers later.
		grid.setNumColumns(Tools.isLandscape(context) ? 14 : 8);
		grid.setGravity(Gravity.CENTER);
		adapter = new EmojiAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (emojiItemClickListener != null) {
					// Reads the field at click time, so after initHistoryEmoji the new array is
					// used; with 24 emoji, position 24 gives "delete".
					emojiItemClickListener.emojiItemClick(position < Emoji_ExpView.this.emojis.length
							? Emoji_ExpView.this.emojis[position] : "delete");
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows a new list of recently used emoji on this page. */
	public void initHistoryEmoji(String[] emojis) {
		// The grid keeps its adapter; only the array it reads is replaced before the refresh.
		this.emojis = emojis == null ? new String[0] : emojis;
		adapter.notifyDataSetChanged();
	}

	public void onConfigurationChangedView(boolean isLandscape) {
		grid.setNumColumns(isLandscape ? 14 : 8);
	}

	public void setEmojiItemClickListener(EmojiItemClickListener emojiItemClickListener) {
		this.emojiItemClickListener = emojiItemClickListener;
	}

	public interface EmojiItemClickListener {
		void emojiItemClick(String exp);
	}

	private class EmojiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra for the delete cell.
			return emojis.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < emojis.length ? emojis[position] : "delete";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int size = Tools.dp2Px(getContext(), 40);
			// The delete cell is built new each time and never reused; only text cells are
			// recycled.
			if (position >= emojis.length) {
				ImageView delete = new ImageView(getContext());
				delete.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
				delete.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				delete.setImageResource(android.R.drawable.ic_input_delete);
				return delete;
			}
			// A recycled view may be the delete ImageView, so only a TextView is reused for an
			// emoji cell.
			TextView view = convertView instanceof TextView ? (TextView) convertView : null;
			if (view == null) {
				view = new TextView(getContext());
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
				view.setGravity(Gravity.CENTER);
				view.setTextSize(24);
				view.setTextColor(Color.BLACK);
			}
			view.setText(emojis[position]);
			return view;
		}
	}
}
