/*
 * Thin static wrappers over android.util.Log. The one-argument forms use the tag "PWR", while the
 * tag-and-message forms pass the message through String.valueOf, so a null message logs as "null".
 */
package com.selmelia.android.powersdk.component.log;

import android.util.Log;

/**
 * 日志工具
 */
public class PWRLogUtil {
    private static final String TAG = "PWR";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * String.valueOf keeps a null message from reaching Log as null.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, boolean show) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
