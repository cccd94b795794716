/*
 * Draws a progress wedge clipped to a bitmap's shape. The bitmap is painted first, then a red pie
 * slice starting at twelve o'clock is composited with SRC_IN, so it shows only where the bitmap
 * has coverage. setProgress stores the sweep and requests a redraw.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.common.utils.R;

public class CircleProgressbar extends View {

	private int paintWidth = 10;
	private int width;
	private int height;
	private int centerX;
	private int centerY;
	private int roundRectCorner = 20;

	private float progress = 0.7f;
	private PorterDuffXfermode porterduffXferMode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN);
	private Bitmap bitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcBound = new RectF();
	private RectF roundRectBound = new RectF();

	public CircleProgressbar(Context context) {
		this(context, null);
	}

	public CircleProgressbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		// A software layer gives the view its own bitmap, so SRC_IN composites against what onDraw
		// has already drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setProgress(float progress) {
		this.progress = progress;
		// postInvalidate allows progress to be set from a non-UI thread.
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		centerX = width / 2;
		// Both centre coordinates come from the width, and the bound reaches a full width past the
		// centre on every side. A 200-pixel-wide view gives a centre of (100, 100) and bounds from
		// (-100, -100) to (300, 300), so the slice covers the corners.
		centerY = width / 2;
		arcBound.left = centerX - width;
		arcBound.right = centerX + width;
		arcBound.top = centerY - width;
		arcBound.bottom = centerY + width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initView() {
		bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.z_204_101_cn_bg))
				.getBitmap();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setXfermode(null);
		paint.setColor(Color.RED);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		
		paint.setXfermode(porterduffXferMode);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);

		// The sweep is progress in degrees, so the default 0.7 draws a sliver and a full disc
		// needs 360.
		canvas.drawArc(arcBound, -90, progress, true, paint);


	}
}
