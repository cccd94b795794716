// Stands in for xUtils' BitmapDisplayConfig (xUtils is served by no registry): how BitmapUtils shows one image.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private int maxWidth;
    private int maxHeight;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /** The largest size the image is decoded at (0: the screen's size). */
    public void setBitmapMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public BitmapDisplayConfig cloneNew() {
        BitmapDisplayConfig c = new BitmapDisplayConfig();
        c.loadingDrawable = loadingDrawable;
        c.loadFailedDrawable = loadFailedDrawable;
        c.maxWidth = maxWidth;
        c.maxHeight = maxHeight;
        c.bitmapConfig = bitmapConfig;
        return c;
    }
}
