// Stands in for xUtils' BitmapLoadCallBack (xUtils is served by no registry): told by BitmapUtils, on the main thread, how a load went.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    public void onPreLoad(T container, String uri, BitmapDisplayConfig config) {
    }

    /** Shows the loading image while the real one is fetched. */
    public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
        if (config.getLoadingDrawable() != null) setDrawable(container, config.getLoadingDrawable());
    }

    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);

    public void setBitmap(T container, Bitmap bitmap) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new android.graphics.drawable.BitmapDrawable(container.getResources(), bitmap));
        }
    }

    public void setDrawable(T container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }
}
