// Stands in for the fresco-helper library's Phoenix (served by no registry): sets up the loader that ImageLoader uses.
package com.facebook.fresco.helper;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public final class Phoenix {
    private static BitmapUtils loader;

    private Phoenix() {
    }

    public static void init(Context context) {
        loader(context);
    }

    /** The shared loader, made on first use with the app's cache folder. */
    static synchronized BitmapUtils loader(Context context) {
        if (loader == null) {
            loader = new BitmapUtils(context, new File(context.getApplicationContext().getCacheDir(), "phoenix").getPath());
        }
        return loader;
    }
}
