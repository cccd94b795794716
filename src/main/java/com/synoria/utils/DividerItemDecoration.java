package com.synoria.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space and dividers between the rows (orientation 1, vertical) or columns (0) of a RecyclerView.
 * One form draws a line of the given height (dp) between items, the last one too when drawLast;
 * the other keeps left/top/right/bottom space (dp) around each item, with a line below it when
 * drawLine.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final int orientation;
	private final int left, top, right, bottom;
	private final int lineHeight;
	private final boolean drawLast;
	private final Paint paint = new Paint();

	public DividerItemDecoration(Context context, int orientation, int heightDp, boolean drawLast) {
		this(context, orientation, 0, 0, orientation == 1 ? 0 : heightDp, orientation == 1 ? heightDp : 0, true, drawLast);
	}

	public DividerItemDecoration(Context context, int orientation, int left, int top, int right, int bottom, boolean drawLine) {
		this(context, orientation, left, top, right, bottom, drawLine, true);
	}

	private DividerItemDecoration(Context context, int orientation, int left, int top, int right, int bottom,
								  boolean drawLine, boolean drawLast) {
		float d = context.getResources().getDisplayMetrics().density;
		this.orientation = orientation;
		this.left = (int) (left * d);
		this.top = (int) (top * d);
		this.right = (int) (right * d);
		this.bottom = (int) (bottom * d);
		this.lineHeight = drawLine ? Math.max(1, orientation == 1 ? this.bottom : this.right) : 0;
		this.drawLast = drawLast;
		paint.setColor(0x1F000000);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		boolean last = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
		int end = last && !drawLast ? 0 : bottom;
		if (orientation == 1) {
			outRect.set(left, top, right, end);
		} else {
			outRect.set(left, top, last && !drawLast ? 0 : right, bottom);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (lineHeight == 0) return;
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			if (!drawLast && parent.getChildAdapterPosition(child) == state.getItemCount() - 1) continue;
			if (orientation == 1) {
				int y = child.getBottom();
				c.drawRect(parent.getPaddingLeft(), y, parent.getWidth() - parent.getPaddingRight(), y + lineHeight, paint);
			} else {
				int x = child.getRight();
				c.drawRect(x, parent.getPaddingTop(), x + lineHeight, parent.getHeight() - parent.getPaddingBottom(), paint);
			}
		}
	}
}
