// Stands in for the fresco-helper library's ImageLoader (served by no registry): fills a SimpleDraweeView from a URL, a file or a resource.
package com.facebook.fresco.helper;

import com.facebook.drawee.view.SimpleDraweeView;

public final class ImageLoader {

    private ImageLoader() {
    }

    /** Loads an http(s) URL or a file path into the view; null or empty clears it. */
    public static void loadImage(SimpleDraweeView view, String url) {
        if (url == null || url.length() == 0) {
            view.setImageDrawable(null);
            return;
        }
        Phoenix.loader(view.getContext()).display(view, url);
    }

    public static void loadDrawable(SimpleDraweeView view, int resId) {
        view.setImageResource(resId);
    }

    public static void loadFile(SimpleDraweeView view, String filePath) {
        loadImage(view, filePath);
    }
}
