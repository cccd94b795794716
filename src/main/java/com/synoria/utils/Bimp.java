package com.synoria.utils;

import com.synoria.map.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and videos picked in the album screens, shared by the screens that send them,
 * with the limits of one pick.
 */
public class Bimp {

	public static int MAX_PHOTO_COUNT = 9;
	public static int MAX_VIDEO_COUNT = 1;
	/** How many items the current pick may hold; set by the screen that opens the album. */
	public static int CAN_ADD_MAX_COUNT = MAX_PHOTO_COUNT;
	/** The pick is for a new picture-and-text entry. */
	public static boolean isNewImageTextView = false;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	public static int includeVideoCount(List<ImageItem> items) {
		int count = 0;
		if (items != null) {
			for (ImageItem item : items) {
				if (item != null && item.isVideo()) count++;
			}
		}
		return count;
	}

	/** Deletes the compressed copies made for sending (never the originals). */
	public static void delSelectFile(List<ImageItem> items) {
		if (items == null) return;
		for (ImageItem item : items) {
			if (item == null) continue;
			String zip = item.getZipPath();
			if (zip != null && !zip.equals(item.getSourcePath())) {
				File f = new File(zip);
				if (f.exists()) f.delete();
			}
		}
	}
}
