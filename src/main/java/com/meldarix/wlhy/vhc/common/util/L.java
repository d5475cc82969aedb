package com.meldarix.wlhy.vhc.common.util;

import android.util.Log;

/**
 * Log of the app, under one tag.
 */
public class L {
    private static final String TAG = "wlhy";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
