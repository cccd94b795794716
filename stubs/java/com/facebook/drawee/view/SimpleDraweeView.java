// Stands in for Fresco's SimpleDraweeView. Fresco is served (com.facebook.fresco 1.13.0), but its view cannot be created under
// Robolectric: Fresco.initialize fails in SoLoader (no native library folder) and its image pipeline needs native code shipped
// for ARM only, so a plain ImageView takes its place; com.facebook.fresco.helper.ImageLoader fills it.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.fresco.helper.ImageLoader;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads a file path or an http(s) URL into this view. */
    public void setImageURI(String uriString) {
        ImageLoader.loadImage(this, uriString);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri == null || "android.resource".equals(uri.getScheme()) || "content".equals(uri.getScheme())) {
            super.setImageURI(uri);
        } else {
            ImageLoader.loadImage(this, "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        }
    }
}
