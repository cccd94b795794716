/*
 * onCreate creates an empty MediaStore image entry and asks the camera app to write into it. The
 * entry's Uri survives recreation through the saved state. On a good result, the image is copied
 * to a file in the picture cache and that file's path is added to the shared selection. If the
 * capture or the copy fails, the MediaStore entry is deleted and RESULT_CANCELED is returned.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.synoria.map.bean.ImageItem;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;

import java.io.File;

/**
 * Takes a photo with the camera app for a chat ("sendType"): the photo is copied into the picture
 * cache, put in Bimp.tempSelectBitmap and reported with result code 300.
 */
public class CameraActivity extends Activity {
	public static final int RESULT_PHOTO = 300;
	private static final int REQUEST_CAPTURE = 1;
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the screen is recreated, only the Uri is restored. The capture was already started,
		// and its result still arrives in onActivityResult.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
			return;
		}
		// Any exception while creating the entry or starting the camera shows the camera-forbidden
		// toast and closes the screen.
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "chat_" + System.currentTimeMillis() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, REQUEST_CAPTURE);
		} catch (Exception e) {
			Tools.showToast(R.string.sCameraForbidTip);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This path needs the capture request code, an OK result and a Uri. A cancelled capture
		// falls through to the cleanup below.
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && photoUri != null) {
			String path = copyToCache(photoUri);
			if (path != null) {
				ImageItem item = new ImageItem();
				item.setSourcePath(path);
				Bimp.tempSelectBitmap.add(item);
				setResult(RESULT_PHOTO);
				finish();
				return;
			}
		}
		// Reached on cancel, on failure or after a failed copy. The MediaStore entry created for
		// the capture is removed here.
		if (photoUri != null) {
			getContentResolver().delete(photoUri, null, null);
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private String copyToCache(Uri uri) {
		try {
			// The file gets a timestamped name in the cache folder, and mkdirs creates that folder
			// when it is missing.
			File file = new File(Tools.getCachePicPath(this), "camera_" + System.currentTimeMillis() + ".jpg");
			file.getParentFile().mkdirs();
			FileUtils.copy(getContentResolver().openInputStream(uri), file);
			return file.getAbsolutePath();
		} catch (Exception e) {
			// Any exception, such as an unreadable Uri or a failed write, is logged and returns
			// null, which the caller treats as a failed capture.
			e.printStackTrace();
			return null;
		}
	}
}
