package com.albetor.sdk.util;

import android.util.Log;

/**
 * Log helpers of Maa. Every tag starts with the SDK's own tag so that all of its lines can be
 * filtered together.
 */
public final class Logger {
    private static final String TAG = "Maa";

    private Logger() {
    }

    public static String makeTag(String name) {
        return TAG + "." + name;
    }

    public static String getTag() {
        return TAG;
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, String extra) {
        Log.i(tag, msg + ": " + extra);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }
}
