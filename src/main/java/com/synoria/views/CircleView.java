package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Round badge of a transit line with its name inside. A filled badge has white text; an outlined
 * one (tram lines) is a ring with the text in the line colour. fillRgb, when given as {r, g, b},
 * replaces the colour of the fill (used for the "T" of tram lines).
 */
public class CircleView extends View {
	private String text;
	private int color;
	private boolean outlined;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context, String text, int color, boolean outlined, int[] fillRgb) {
		super(context);
		this.text = text == null ? "" : text;
		this.outlined = outlined && fillRgb == null;
		this.color = fillRgb != null && fillRgb.length >= 3 ? Color.rgb(fillRgb[0], fillRgb[1], fillRgb[2]) : color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		float stroke = radius / 6f;
		paint.setColor(color);
		if (outlined) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			canvas.drawCircle(cx, cy, radius - stroke / 2f, paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, radius, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(outlined ? color : Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(text.length() > 2 ? radius * 0.8f : radius * 1.1f);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, paint);
	}
}
