package com.synoria.chat.views.expression;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Page of animated expressions; a tap hands the expression's message body to its listener.
 */
public class Gif_ExpView extends LinearLayout {
	private GifExpressionListener gifExpressionListener;

	public Gif_ExpView(Context context) {
		super(context);
	}

	public void setGifExpressionListener(GifExpressionListener gifExpressionListener) {
		this.gifExpressionListener = gifExpressionListener;
	}

	/** Passes a tapped expression on. */
	protected void clickGif(String body) {
		if (gifExpressionListener != null) {
			gifExpressionListener.clickGif(body);
		}
	}

	public interface GifExpressionListener {
		void clickGif(String body);
	}
}
