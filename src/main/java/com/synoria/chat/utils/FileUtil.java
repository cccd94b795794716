package com.synoria.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.synoria.map.Utils;
import com.synoria.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the chat: deleting a folder's files, telling a file's kind by its name and saving
 * video thumbnails.
 */
public class FileUtil {
	public static final int FILE_TYPE_OTHER = 0;
	public static final int FILE_TYPE_IMAGE = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_AUDIO = 3;

	/** Deletes every file below the folder (or the file itself); the folder is kept. */
	public static void deleteAllFiles(File root) {
		if (root == null || !root.exists()) {
			return;
		}
		File[] files = root.listFiles();
		if (files == null) {
			root.delete();
			return;
		}
		for (File f : files) {
			Utils.deleteFile(f);
		}
	}

	/** FILE_TYPE_IMAGE, _VIDEO, _AUDIO or _OTHER, from the name's extension. */
	public static int getFileType(String path) {
		if (path == null) {
			return FILE_TYPE_OTHER;
		}
		String p = path.toLowerCase();
		if (p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif") || p.endsWith(".bmp")) {
			return FILE_TYPE_IMAGE;
		}
		if (p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".avi") || p.endsWith(".mov") || p.endsWith(".mkv")) {
			return FILE_TYPE_VIDEO;
		}
		if (p.endsWith(".amr") || p.endsWith(".mp3") || p.endsWith(".aac") || p.endsWith(".wav") || p.endsWith(".m4a")) {
			return FILE_TYPE_AUDIO;
		}
		return FILE_TYPE_OTHER;
	}

	/** The video's thumbnail of the given kind scaled to width x height, or null. */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** Saves the bitmap as <name>.jpeg in the picture cache; its path. */
	public static String saveMyBitmap(String name, Bitmap bitmap, Context context) throws IOException {
		File file = new File(Tools.getCachePicPath(context), name + ".jpeg");
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
