/*
 * Links plain text with Linkify and, once enabled, handles taps on links itself. On finger-up, the
 * touch point is mapped to a character offset in the text layout. A clickable span there runs in
 * place of the view's normal click.
 */
package com.synoria.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.synoria.utils.Tools;

/**
 * TextView whose web addresses, phone numbers and e-mail addresses are links. Once
 * setMovementMethod() is called a tap on a link opens it, while a tap elsewhere still reaches the
 * view's click listener. setTextLongClick makes a long press copy the given text.
 */
public class CustomUrlTextView extends TextView {
	private boolean linksClickable;

	public CustomUrlTextView(Context context) {
		super(context);
	}

	public CustomUrlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomUrlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This overload takes a String, so only calls passing a String go through Linkify; null is
	 * shown as empty text.
	 */
	public void setText(String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
		super.setText(spannable);
	}

	/**
	 * This only sets the flag read by onTouchEvent; no MovementMethod is installed.
	 */
	public void setMovementMethod() {
		linksClickable = true;
	}

	public void setTextLongClick(final String text) {
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				// This copies the text passed to setTextLongClick, not what the view shows later;
				// returning true ends the long press here.
				clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
				Tools.showToast(com.common.utils.R.string.sCopySuccess);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (linksClickable && event.getAction() == MotionEvent.ACTION_UP && getText() instanceof Spannable) {
			ClickableSpan span = spanAt((int) event.getX(), (int) event.getY());
			if (span != null) {
				// The ACTION_CANCEL copy clears TextView's pressed state and pending click, so the
				// click listener does not fire as well; the copy is recycled because obtain()
				// allocated it.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				span.onClick(this);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private ClickableSpan spanAt(int x, int y) {
		Layout layout = getLayout();
		if (layout == null) {
			return null;
		}
		x = x - getTotalPaddingLeft() + getScrollX();
		y = y - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// Taps past the ends of the line's text return null, so a tap in the blank space after a
		// short line does not hit the span on its last character.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spannable) getText()).getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
