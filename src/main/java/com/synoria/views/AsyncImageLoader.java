package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of local image files off the main thread. loadImage returns the bitmap at once
 * when it is cached; otherwise it returns null, decodes the file in the background and then sets the
 * bitmap on the ImageView whose tag is the path (so the caller must tag its ImageView first).
 */
public class AsyncImageLoader {
	private static final int THUMB_SIZE = 240;
	private Context mContext;
	private LruCache<String, Bitmap> cache;
	private Set<String> loading = new HashSet<String>();
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		mContext = context;
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public Bitmap loadImage(final String path) {
		Bitmap bitmap = cache.get(path);
		if (bitmap != null || !loading.add(path)) {
			return bitmap;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap decoded = decode(path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.remove(path);
						if (decoded == null) {
							return;
						}
						cache.put(path, decoded);
						if (mContext instanceof Activity) {
							View view = ((Activity) mContext).getWindow().getDecorView().findViewWithTag(path);
							if (view instanceof ImageView) {
								((ImageView) view).setImageBitmap(decoded);
							}
						}
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
