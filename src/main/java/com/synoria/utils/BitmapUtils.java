/*
 * Makes a smaller, upright JPEG copy of a picture file: generateMiddleBmp first reads only the
 * picture's size, then decodes it at a power-of-two sample size, scales the rest of the way, turns
 * it by the EXIF orientation that rotation reads, and writes the result.
 */
package com.synoria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture files: a camera picture scaled down to a middle size, turned upright, saved as JPEG.
 */
public class BitmapUtils {

	/** Reads src, scales its longer side to at most maxSide pixels and writes it to dst as JPEG. */
	public static void generateMiddleBmp(String src, String dst, double maxSide, int quality) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, o);
			int longer = Math.max(o.outWidth, o.outHeight);
			// A file that cannot be read as a picture gives no positive size, so nothing is
			// written.
			if (longer <= 0) return;
			// The loop doubles sample while half the size still reaches maxSide. For 4000 px with
			// maxSide 1000 it stops at 4, so the picture decodes at about 1000 px.
			int sample = 1;
			while (longer / (sample * 2) >= maxSide) sample *= 2;
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			Bitmap bmp = BitmapFactory.decodeFile(src, o);
			if (bmp == null) return;
			// The min with 1 keeps a picture that is already smaller than maxSide at its size; it
			// is never enlarged.
			float scale = Math.min(1f, (float) (maxSide / Math.max(bmp.getWidth(), bmp.getHeight())));
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			int rotation = rotation(src);
			if (rotation != 0) m.postRotate(rotation);
			Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			FileOutputStream fos = new FileOutputStream(new File(dst));
			try {
				out.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Debuglog.i("BitmapUtils", "not scaled: " + e);
		}
	}

	private static int rotation(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (Exception e) {
			// A file whose EXIF cannot be read is treated as upright.
			return 0;
		}
	}
}
