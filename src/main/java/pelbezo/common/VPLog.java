package pelbezo.common;

import android.util.Log;

/**
 * Meeting client log: printf-style messages to the Android log under the tag "VP".
 */
public class VPLog {
    private static final String TAG = "VP";

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }

    public static void log(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void logI(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void logW(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void logE(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    // called once storage is granted; the Android log needs no reopening
    public static void reset() {
        logI("VPLog reset");
    }
}
