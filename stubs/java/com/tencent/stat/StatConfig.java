// Stands in for Tencent's statistics SDK StatConfig (served by no registry): records nothing.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    public static void initNativeCrashReport(Context context, String tombstoneDir) {
    }
}
