package com.common.utils.youdao;

import android.os.Handler;
import android.os.Looper;

/**
 * Translation of place texts through the online translation service. That service is not
 * available to this build (no access key can be had, see TranslateTools), so every request is
 * answered as failed, on the main thread.
 */
public class YouDaoTranslate {

    public static void translate(String text, String from, String to, final YouDaoTranslateListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.translateFailure();
            }
        });
    }
}
