package com.synoria.chat.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture helpers of the chat: the first frame of a video and JPEG files written from bitmaps.
 */
public class BitmapTools {

	/** The thumbnail of a video (kind: MediaStore.Images.Thumbnails MINI_KIND 1 or MICRO_KIND 3), or null. */
	public static Bitmap getVideoThumbnail(String videoPath, int kind) {
		if (videoPath == null) {
			return null;
		}
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	/** Writes the bitmap as a JPEG of the given quality (0-100); false when nothing was written. */
	public static boolean compressBitmap2File(Bitmap bitmap, String filePath, int quality) {
		if (bitmap == null || filePath == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
