package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar: "↑", A to Z and "#". Touching or sliding over it reports the letter under the
 * finger. In landscape only every other letter is drawn so that the bar fits.
 */
public class LetterListView extends View {
	public static final char UP_ARROW = '\u2191';
	private static final String ALL_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private char[] letters;
	private int step = 1;
	private int fixedHeight;
	private int touched = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;

	public LetterListView(Context context) {
		this(context, null);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		letters = (UP_ARROW + ALL_LETTERS).toCharArray();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#898989"));
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
	}

	/**
	 * height: the height to spread the letters over (0 uses the view's own height); portrait: all
	 * letters are drawn, otherwise every other one; hideArrow leaves out the "↑" entry.
	 */
	public void setHeight(int height, boolean portrait, boolean hideArrow) {
		fixedHeight = height;
		step = portrait ? 1 : 2;
		letters = ((hideArrow ? "" : String.valueOf(UP_ARROW)) + ALL_LETTERS).toCharArray();
		invalidate();
	}

	/** Shows only the given letters (used by lists that index only the letters they contain). */
	public void setLetters(char[] letters, int height, boolean portrait) {
		this.letters = letters;
		fixedHeight = height;
		step = portrait ? 1 : 2;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	private int shownCount() {
		return (letters.length + step - 1) / step;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = shownCount();
		if (count == 0) {
			return;
		}
		int height = fixedHeight > 0 ? Math.min(fixedHeight, getHeight()) : getHeight();
		float cell = (float) height / count;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < count; i++) {
			float y = cell * i + cell / 2 - (fm.ascent + fm.descent) / 2;
			canvas.drawText(String.valueOf(letters[i * step]), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = shownCount();
		int height = fixedHeight > 0 ? Math.min(fixedHeight, getHeight()) : getHeight();
		if (count == 0 || height <= 0) {
			return false;
		}
		int index = Math.max(0, Math.min(count - 1, (int) (event.getY() / height * count)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != touched) {
				touched = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[index * step]);
				}
			}
			return true;
		default:
			touched = -1;
			return true;
		}
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(Character s);
	}
}
