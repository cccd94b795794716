package com.common.utils.youdao;

import android.content.Context;
import android.util.Log;

/**
 * Access to the online translation service, which needs a key issued for the app's translation
 * id. The service and its keys are not available to this build: no key is fetched or made, and
 * translations answer as failed (see YouDaoTranslate).
 */
public class TranslateTools {

    /** Would fetch the key for the stored translation id; the service is not there, so none is kept. */
    public static void getTranslationkey(Context context) {
        Log.i("TranslateTools", "translation service not available");
    }
}
