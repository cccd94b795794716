package com.synoria.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures as JPEG files no bigger than a size in KB (the quality is lowered until the
 * picture fits).
 */
public class ImageFactory {

	public void compressAndGenImage(Bitmap image, String outPath, int maxSizeKb) throws IOException {
		if (image == null) {
			throw new IOException("no picture");
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		while (os.size() / 1024 > maxSizeKb && quality > 10) {
			os.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		File out = new File(outPath);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(out);
		try {
			fos.write(os.toByteArray());
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
