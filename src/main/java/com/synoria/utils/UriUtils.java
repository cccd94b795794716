/*
 * Turns the Uri of a picked image into a file system path, or null when no path can be worked out.
 * Document URIs are routed by their provider authority. Plain content URIs go straight to
 * getDataColumn, which reads the DATA column of the first matching row. File URIs give their own
 * path.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path of a picture picked through a content URI (gallery, documents, downloads).
 */
public class UriUtils {

	public static String getImageAbsolutePath(Activity context, Uri uri) {
		if (context == null || uri == null) return null;
		// Document URIs are handled first because their document id must be parsed per provider;
		// any other authority falls through to null.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// A docId such as "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
				// giving the external storage directory plus "/DCIM/a.jpg". Other volumes return
				// null.
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// The downloads docId must be a plain number; a non-numeric id throws
					// NumberFormatException, which yields null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// A media docId such as "image:42" has the row _ID after the colon, and that id is
				// looked up in the external images table.
				String[] split = docId.split(":");
				if (split.length > 1) {
					return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
							new String[]{split[1]});
				}
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Activity context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// Any exception from the query or the column lookup gives null. The finally block
			// closes the cursor on every path, and an empty result also gives null.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}
}
