/*
 * Draws the drawable as a circle. onDraw turns the drawable into a bitmap, scales it so its
 * shorter side fills the largest circle that fits inside the padding, and centres it. It then
 * paints that circle through a bitmap shader, so the excess of the longer side is cut off. With no
 * usable bitmap or no room, the plain ImageView drawing is used.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to a centred circle (user avatars).
 */
public class CircleImageView extends ImageView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		float diameter = Math.min(width, height);
		// Example: content 100×80 and a 200×100 bitmap give diameter 80 and scale 0.8, so the
		// bitmap becomes 160×80; the translate moves it 40 px left of the circle's box, hiding 40
		// px on each side.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		matrix.setScale(scale, scale);
		matrix.postTranslate(left + (diameter - bitmap.getWidth() * scale) / 2f, top + (diameter - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(left + diameter / 2f, top + diameter / 2f, diameter / 2f, paint);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables that are not bitmaps are drawn into a new bitmap at their intrinsic size on
		// every draw; those with no intrinsic size, such as plain colours, give null and fall back
		// to ImageView drawing.
		int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
