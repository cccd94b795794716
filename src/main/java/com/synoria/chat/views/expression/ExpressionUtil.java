package com.synoria.chat.views.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the expression panels: paging lists, telling single characters from surrogate halves,
 * and showing the expression codes of a text as their pictures.
 */
public class ExpressionUtil {

	/** Splits a list into pages of quantity items; the last page may be shorter. */
	public static <T> List<List<T>> groupListByQuantity(List<T> list, int quantity) {
		List<List<T>> pages = new ArrayList<List<T>>();
		if (list == null || quantity <= 0) {
			return pages;
		}
		for (int i = 0; i < list.size(); i += quantity) {
			pages.add(new ArrayList<T>(list.subList(i, Math.min(i + quantity, list.size()))));
		}
		return pages;
	}

	/**
	 * True when the char is a whole character by itself; false for a half of a surrogate pair (an
	 * emoji outside the basic plane), which must be deleted together with its other half.
	 */
	public static boolean isEmojiCharacter(char codePoint) {
		return codePoint == 0x0 || codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD
				|| (codePoint >= 0x20 && codePoint <= 0xD7FF) || (codePoint >= 0xE000 && codePoint <= 0xFFFD);
	}

	/** The text with every expression code (Expressions.ImgNames) shown as its picture. */
	public static SpannableString getText(Context context, String text) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		if (text == null || text.indexOf('[') < 0) {
			return span;
		}
		for (int i = 0; i < Expressions.ImgNames.length; i++) {
			String code = Expressions.ImgNames[i];
			int from = text.indexOf(code);
			Bitmap bitmap = null;
			while (from >= 0) {
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), Expressions.Imgs[i]);
					if (bitmap == null) {
						break;
					}
					int size = (int) (bitmap.getWidth() * 0.5f);
					bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				}
				span.setSpan(new ImageSpan(context, bitmap), from, from + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				from = text.indexOf(code, from + code.length());
			}
		}
		return span;
	}
}
