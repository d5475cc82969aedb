package com.pelmelix.majorcstm.sdk.auth.utils;

import android.app.Activity;

/**
 * Closes the SDK's screens.
 */
public class UCenterActivityManager {

    private static final UCenterActivityManager INSTANCE = new UCenterActivityManager();

    public static UCenterActivityManager getScreenManager() {
        return INSTANCE;
    }

    public void popActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
