// Stand-in for the outside library's CommonLog, which can't be had here: it logs through android.util.Log.
package com.xlhd.basecommon.utils;

import android.util.Log;

public class CommonLog {

    public static final String TAG = "CommonLog";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
