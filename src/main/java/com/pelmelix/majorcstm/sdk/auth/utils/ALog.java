package com.pelmelix.majorcstm.sdk.auth.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class ALog {

    public static void e(String tag, String msg) {
        Log.e(tag == null ? "UCenter" : tag, String.valueOf(msg));
    }
}
