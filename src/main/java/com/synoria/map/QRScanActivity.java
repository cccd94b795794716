/*
 * Opens the camera into a SurfaceView added under the header, once camera permission is confirmed,
 * and decodes preview frames with ZXing's QRCodeReader. The decoding flag lets only one frame at a
 * time go to a background thread. The done flag, set by onCode on the UI thread, stops further
 * frames and later results. The camera is released from several paths: surface destroyed, pause, a
 * found code and an open failure. releaseCamera therefore nulls the field, so repeated calls do
 * nothing.
 */
package com.synoria.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.synoria.chat.logic.ContactLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code with the camera. A user's code (see QrPreviewActivity) opens that user's page to
 * add them as a friend; any other code is shown as its text.
 */
public class QRScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * Set when a frame is handed to a worker and cleared on the UI thread when its result is
	 * posted; frames that arrive in between are skipped.
	 */
	private boolean decoding;
	/**
	 * Set once a code is accepted; it blocks further decoding and any result still in flight.
	 */
	private boolean done;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		SetTitleText(com.common.utils.R.string.sAddMatch);
		findViewById(R.id.map_list).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without camera permission the screen closes before any surface or camera is created.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			Tools.showToast(com.common.utils.R.string.sCameraForbidTip);
			finish();
			return;
		}
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		((LinearLayout) findViewById(R.id.map_page_header)).addView(preview, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels * 2 / 3));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Only the on-screen preview is rotated; the frame bytes passed to onPreviewFrame keep
			// the camera's own orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Tools.showToast(com.common.utils.R.string.sCameraForbidTip);
			releaseCamera();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/** Each preview frame is looked at on a worker thread, one at a time. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || done || cam == null)
			return;
		// Read for each frame so the luminance source matches the buffer's width and height.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		decoding = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					// The crop covers the whole frame, from offset 0,0 at full width and height,
					// so only the luminance plane at the start of the buffer is read.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false);
					Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
					text = result.getText();
				} catch (Exception e) {
					// no code in this frame
				}
				final String found = text;
				// The result goes back to the UI thread so decoding and done change only there; a
				// code found after done is set is dropped.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						decoding = false;
						if (found != null && !done)
							onCode(found);
					}
				});
			}
		}).start();
	}

	private void onCode(String text) {
		// Set before anything else so any decode result posted later is ignored.
		done = true;
		releaseCamera();
		// A code such as userId=42 opens user 42's contact page; userId=abc fails to parse and is
		// shown as text, like any other code.
		if (text.startsWith(QrPreviewActivity.USER_PREFIX)) {
			try {
				long userId = Long.parseLong(text.substring(QrPreviewActivity.USER_PREFIX.length()));
				ContactLogic.getInstance().jump2contactInfoPage(this, userId, null, null, 0);
			} catch (NumberFormatException e) {
				Tools.showToast(text);
			}
		} else {
			Tools.showToast(text);
		}
		finish();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no frame arrives at a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
		// Leaving before a code is found closes the screen; after a code, onCode has already
		// called finish.
		if (!done)
			finish();
	}
}
