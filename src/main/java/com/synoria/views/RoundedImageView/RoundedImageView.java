/*
 * Draws the image clipped to a rounded rectangle that spans the whole view. The corner radius is
 * fixed in dp and turned into pixels once, when the view is built. The clip path is rebuilt on
 * every draw, so it follows the current size.
 */
package com.synoria.views.RoundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {
	/**
	 * Corner radius in dp; at density 2 this gives 12 px per corner.
	 */
	private static final float CORNER_DP = 6;
	/**
	 * Reused on every draw, so onDraw allocates no path or rectangle.
	 */
	private Path path = new Path();
	private RectF rect = new RectF();
	private float radius;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_DP, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Taken from the current width and height on each draw, so a resized view is clipped to
		// its new bounds.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// The save count lets restoreToCount drop the clip afterwards, so drawing that follows on
		// the same canvas is not clipped.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
