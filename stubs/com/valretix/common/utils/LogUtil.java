/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): its log
 * helper, a thin wrapper of android.util.Log.
 */
package com.valretix.common.utils;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "ValretixAds";

    private LogUtil() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
