/*
 * Shows short toasts through one shared Toast instance, so a new message replaces the current text
 * instead of queueing another toast.
 */
package com.common.utils.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context context, String content) {
        try {
            // The first context passed is kept by the static toast for all later calls, and any
            // failure is swallowed silently.
            if (toast == null) {
                toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            } else {
                toast.setText(content);
            }
            toast.show();
        } catch (Exception e) {
        }
    }

    public static void showToast(Context context, int strId) {
        try {
            if (toast == null) {
                toast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
            } else {
                toast.setText(strId);
            }
            toast.show();
        } catch (Exception e) {
        }

    }
}
