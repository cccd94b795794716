/*
 * Shows a user's name above a square QR code. The code encodes USER_PREFIX followed by the userId
 * extra, the same text QRScanActivity parses back into a user id. Tools.fillUserInfo fills the
 * name only for a positive id. The code is drawn even for the default 0, giving userId=0.
 */
package com.synoria.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The QR code of a user ("userId") for others to scan and add as a friend, with the user's name.
 */
public class QrPreviewActivity extends BaseActivity {
	/** What a user's code says; QRScanActivity reads it back. */
	public static final String USER_PREFIX = "userId=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		SetTitleText(com.common.utils.R.string.sPersonalPage);
		findViewById(R.id.map_list).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		long userId = getIntent().getLongExtra("userId", 0);
		LinearLayout header = (LinearLayout) findViewById(R.id.map_page_header);
		header.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = Tools.dp2Px(this, 24);
		header.setPadding(pad, pad, pad, pad);
		TextView nameTv = new TextView(this);
		nameTv.setTextSize(18);
		nameTv.setGravity(Gravity.CENTER);
		header.addView(nameTv);
		if (userId > 0)
			Tools.fillUserInfo(this, userId, nameTv, null, null);
		ImageView codeView = new ImageView(this);
		// Three quarters of the shorter screen side, for example 810 px on a 1080 x 1920 display.
		// The view gets the same size, so the bitmap is not scaled.
		int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 3 / 4;
		codeView.setImageBitmap(encode(USER_PREFIX + userId, size));
		header.addView(codeView, new LinearLayout.LayoutParams(size, size));
	}

	/** The QR code of text, size pixels square; null if it cannot be made. */
	static Bitmap encode(String text, int size) {
		try {
			// The matrix is requested at exactly size by size, so it can be copied pixel by pixel
			// below.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++)
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
