/*
 * Builds a blue horizontal bar with a row of avatars, a label that takes the remaining width, and
 * a stop icon. notifyUserHeader rebuilds the avatars from the shared SynoriaApplication.userIds.
 * For each user it looks up the record in UserOperDb and decodes the saved image file, using a
 * default icon when no image is available. The constructor fills the avatars once, so callers call
 * notifyUserHeader again when the set of users changes. The stop click is forwarded to the
 * listener only if one is set.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.db.UserOperDb;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;

/**
 * Bar shown above a chat while a real-time location share runs: the avatars of the users who share
 * (SynoriaApplication.userIds), a label and a stop button that calls the stop listener.
 */
public class RealTimeLocTopView extends LinearLayout {
	private LinearLayout headersLayout;
	private RealTimeLocStopListener stopListener;
	/**
	 * The 28 dp size in pixels sets the avatar and stop-button size and also the spacing: a third
	 * for the label padding and a sixth for the avatar margin (56 px gives 18 and 9).
	 */
	private int headerSize;

	public RealTimeLocTopView(Context context) {
		this(context, null);
	}

	public RealTimeLocTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.parseColor("#2d8ce6"));
		headerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
		headersLayout = new LinearLayout(context);
		headersLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(headersLayout);
		TextView label = new TextView(context);
		label.setText(com.common.utils.R.string.sShareLocation);
		label.setTextColor(Color.WHITE);
		label.setPadding(headerSize / 3, 0, headerSize / 3, 0);
		// Width 0 with weight 1 pushes the stop button to the right end.
		addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ImageView stopBtn = new ImageView(context);
		stopBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		stopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stopListener != null) {
					stopListener.realTimeLocStop();
				}
			}
		});
		addView(stopBtn, new LayoutParams(headerSize, headerSize));
		notifyUserHeader();
	}

	public void setRealTimeLocStopListener(RealTimeLocStopListener listener) {
		stopListener = listener;
	}

	/** Redraws one avatar per sharing user, from the avatar file saved for that user. */
	public void notifyUserHeader() {
		// Old avatars are removed so that repeated calls do not stack duplicates.
		headersLayout.removeAllViews();
		// Iterates over a copy, so changes made to the shared collection while the avatars are
		// built do not affect this loop.
		for (Long userId : new ArrayList<Long>(SynoriaApplication.userIds)) {
			CircleImageView header = new CircleImageView(getContext());
			Bitmap bitmap = null;
			// A null id or a user with no record gets the default icon.
			UserInfoBean bean = userId == null ? null : UserOperDb.getInstance().getUserInfo(userId);
			if (bean != null && !TextUtils.isEmpty(bean.getNativeImageUrl())) {
				// decodeFile returns null when the file cannot be read, which also falls back to
				// the default icon.
				bitmap = BitmapFactory.decodeFile(bean.getNativeImageUrl());
			}
			if (bitmap != null) {
				header.setImageBitmap(bitmap);
			} else {
				header.setImageResource(android.R.drawable.sym_def_app_icon);
			}
			LayoutParams lp = new LayoutParams(headerSize, headerSize);
			lp.leftMargin = headerSize / 6;
			headersLayout.addView(header, lp);
		}
	}

	public interface RealTimeLocStopListener {
		void realTimeLocStop();
	}
}
