package com.synoria.taxi.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.synoria.utils.FileUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Turns the Uri of a picture picked in the gallery into a file path. Content that has no file of
 * its own is copied into the app's cache folder.
 */
public class GalleryUtils {
    private static GalleryUtils instance;

    public static synchronized GalleryUtils getInstance() {
        if (instance == null) {
            instance = new GalleryUtils();
        }
        return instance;
    }

    /** Null when the Uri cannot be read. */
    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // no DATA column (documents, cloud pictures): copied below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToCache(context, uri);
    }

    private String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            FileUtils.copy(in, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
