/*
 * Draws a grey bar with tickCount evenly spaced marks, a blue segment between two thumbs, and the
 * thumbs as circles. xOf maps a step index to an x position inside the padding, inset by the thumb
 * radius; indexAt inverts that mapping, rounds and clamps. A touch picks the nearer thumb on down,
 * snaps it to steps while moving, and notifies the listener only when an index really changes.
 * setThumbIndices sets both thumbs from code after checking the pair.
 */
package com.synoria.views.RangeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with tickCount steps and two thumbs that snap to the steps. Moving a thumb
 * reports both thumb indices (left never passes right).
 */
public class RangeBar extends View {
	private int tickCount = 5;
	private float tickHeight;
	/**
	 * The indices always satisfy 0 <= leftIndex <= rightIndex <= tickCount - 1.
	 */
	private int leftIndex = 0, rightIndex = tickCount - 1;
	private float thumbRadius, barHeight;
	/**
	 * -1 means no drag, 0 the left thumb and 1 the right thumb.
	 */
	private int dragging = -1;
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeBarChangeListener listener;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = dp(10);
		barHeight = dp(2);
		tickHeight = dp(6);
		barPaint.setColor(Color.parseColor("#cccccc"));
		barPaint.setStrokeWidth(barHeight);
		rangePaint.setColor(Color.parseColor("#2d8ce6"));
		// The selected range is drawn twice as thick as the bar so that it stands out over it.
		rangePaint.setStrokeWidth(barHeight * 2);
		thumbPaint.setColor(Color.parseColor("#2d8ce6"));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Number of steps (at least 2); the thumbs move to both ends. */
	public void setTickCount(int count) {
		// At least 2 keeps the divisor tickCount - 1 in xOf and indexAt above zero.
		tickCount = Math.max(2, count);
		leftIndex = 0;
		rightIndex = tickCount - 1;
		invalidate();
	}

	/** Height of the step marks in dp; 0 draws none. */
	public void setTickHeight(float height) {
		tickHeight = dp(height);
		invalidate();
	}

	public void setThumbIndices(int left, int right) {
		// An invalid pair is ignored with no callback: with 5 steps, (1, 3) is accepted while (3,
		// 1) and (0, 5) are dropped. A valid pair notifies even if the thumbs are unchanged.
		if (left < 0 || right >= tickCount || left > right) {
			return;
		}
		leftIndex = left;
		rightIndex = right;
		invalidate();
		if (listener != null) {
			listener.onIndexChangeListener(this, leftIndex, rightIndex);
		}
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	private float xOf(int index) {
		float start = getPaddingLeft() + thumbRadius;
		float width = getWidth() - getPaddingRight() - thumbRadius - start;
		// Worked example: padding 0, width 220 px, radius 10 give start 10 and span 200, so with 5
		// steps index 2 sits at 10 + 200 * 2 / 4 = 110.
		return start + width * index / (tickCount - 1);
	}

	private int indexAt(float x) {
		float start = getPaddingLeft() + thumbRadius;
		float width = getWidth() - getPaddingRight() - thumbRadius - start;
		// With the numbers above, x = 80 gives 1.4, which rounds to 1, and x = 85 gives 1.5, which
		// rounds to 2. Touches beyond the ends clamp to 0 or tickCount - 1.
		int index = Math.round((x - start) / width * (tickCount - 1));
		return Math.max(0, Math.min(tickCount - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits one thumb diameter plus vertical padding; the width follows the measure
		// spec.
		int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(xOf(0), y, xOf(tickCount - 1), y, barPaint);
		if (tickHeight > 0) {
			for (int i = 0; i < tickCount; i++) {
				canvas.drawLine(xOf(i), y - tickHeight / 2, xOf(i), y + tickHeight / 2, barPaint);
			}
		}
		canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
		canvas.drawCircle(xOf(leftIndex), y, thumbRadius, thumbPaint);
		canvas.drawCircle(xOf(rightIndex), y, thumbRadius, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// The touch position is snapped once and used by both down and move.
		int index = indexAt(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The thumb nearer to the touch is moved; on a tie the one on the side of the touch.
			float toLeft = Math.abs(event.getX() - xOf(leftIndex));
			float toRight = Math.abs(event.getX() - xOf(rightIndex));
			// Both thumbs on the same step give a tie; a touch left of them then takes the left
			// thumb and otherwise the right one, so they can be pulled apart either way.
			dragging = toLeft < toRight || (toLeft == toRight && event.getX() < xOf(leftIndex)) ? 0 : 1;
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			moveThumb(index);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(index);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = -1;
			return true;
		}
		return false;
	}

	private void moveThumb(int index) {
		int left = leftIndex, right = rightIndex;
		if (dragging == 0) {
			// A dragged thumb stops at the other one and never crosses it.
			left = Math.min(index, rightIndex);
		} else if (dragging == 1) {
			right = Math.max(index, leftIndex);
		}
		// A move within the same step causes no redraw and no callback.
		if (left != leftIndex || right != rightIndex) {
			leftIndex = left;
			rightIndex = right;
			invalidate();
			if (listener != null) {
				listener.onIndexChangeListener(this, leftIndex, rightIndex);
			}
		}
	}

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}
}
