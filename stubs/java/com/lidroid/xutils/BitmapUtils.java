// Stands in for xUtils' BitmapUtils (xUtils is served by no registry): loads a file path or an http(s) URL into a view, with memory and disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The uri each view is waiting for: a late result for an older uri is dropped (recycled rows). */
    private static final Map<View, String> pending = new WeakHashMap<View, String>();

    private final Context context;
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    private BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    public BitmapUtils(Context context) {
        this(context, null);
    }

    /** diskCachePath: the folder downloaded images are kept in (null: the app's cache folder). */
    public BitmapUtils(Context context, String diskCachePath) {
        this(context, diskCachePath, (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024));
    }

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = diskCachePath != null && diskCachePath.length() > 0
                ? new File(diskCachePath) : new File(this.context.getCacheDir(), "xBitmapCache");
        this.memoryCache = new LruCache<String, Bitmap>(Math.max(memoryCacheSize, 1024 * 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
        defaultDisplayConfig.setLoadingDrawable(drawable);
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(Bitmap bitmap) {
        defaultDisplayConfig.setLoadingDrawable(new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap));
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
        defaultDisplayConfig.setLoadFailedDrawable(drawable);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(Bitmap bitmap) {
        defaultDisplayConfig.setLoadFailedDrawable(new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap));
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        defaultDisplayConfig.setBitmapMaxSize(maxWidth, maxHeight);
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
        return this;
    }

    public BitmapUtils configDefaultDisplayConfig(BitmapDisplayConfig displayConfig) {
        if (displayConfig != null) defaultDisplayConfig = displayConfig;
        return this;
    }

    public BitmapUtils configThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            executor.shutdown();
            executor = Executors.newFixedThreadPool(threadPoolSize);
        }
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        display(container, uri, displayConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    /**
     * Shows uri (a file path, file:// or http(s) URL) in container. Without a callback the image
     * (or the failed image) is set on the view; with one, the callback decides.
     */
    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
                                         BitmapLoadCallBack<T> callBack) {
        if (container == null) return;
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultDisplayConfig;
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T c, String u, Bitmap bitmap, BitmapDisplayConfig cfg, BitmapLoadFrom from) {
                setBitmap(c, bitmap);
            }

            @Override
            public void onLoadFailed(T c, String u, Drawable drawable) {
                if (drawable != null) setDrawable(c, drawable);
            }
        };
        synchronized (pending) {
            pending.put(container, uri);
        }
        cb.onPreLoad(container, uri, config);
        if (uri == null || uri.length() == 0) {
            cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
        if (cached != null) {
            cb.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        // Nothing in this class puts the configured loading drawable on the view while the load
        // runs. xUtils' BitmapUtils sets that loading image on the view until the result arrives.
        cb.onLoadStarted(container, uri, config);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                boolean downloaded = false;
                try {
                    File file;
                    if (uri.startsWith("http://") || uri.startsWith("https://")) {
                        file = new File(diskCacheDir, md5(uri));
                        if (diskCacheEnabled && file.exists() && file.length() > 0) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            file = fetch(uri, file);
                            downloaded = true;
                        }
                    } else {
                        file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
                    }
                    bitmap = decode(file, config);
                    if (downloaded && !diskCacheEnabled) file.delete();
                } catch (IOException e) {
                    bitmap = null;
                }
                if (bitmap != null && memoryCacheEnabled) memoryCache.put(uri, bitmap);
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            if (!uri.equals(pending.get(container))) return;
                            pending.remove(container);
                        }
                        if (result != null) cb.onLoadCompleted(container, uri, result, config, loadFrom);
                        else cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                    }
                });
            }
        });
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    public void clearDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    public void clearCache(String uri) {
        memoryCache.remove(uri);
        new File(diskCacheDir, md5(uri)).delete();
    }

    private File fetch(String url, File target) throws IOException {
        if (!diskCacheDir.exists()) diskCacheDir.mkdirs();
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() >= 300) throw new IOException("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (!tmp.renameTo(target)) throw new IOException("cannot keep " + target);
        return target;
    }

    private Bitmap decode(File file, BitmapDisplayConfig config) {
        if (!file.exists()) return null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxW = config.getMaxWidth() > 0 ? config.getMaxWidth() : Math.max(dm.widthPixels, 1);
        int maxH = config.getMaxHeight() > 0 ? config.getMaxHeight() : Math.max(dm.heightPixels, 1);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxW || opts.outHeight / (sample * 2) >= maxH) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config.getBitmapConfig();
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}
