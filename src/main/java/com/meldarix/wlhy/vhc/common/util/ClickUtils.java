package com.meldarix.wlhy.vhc.common.util;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ClickUtils {

    /** Two clicks closer together than this (ms) count as one. */
    private static final long MIN_CLICK_DELAY_TIME = 500;

    private static long lastClickTime;
    /** The Application of the last click: a new one (new process, or each Robolectric test) has no previous click. */
    private static Object lastApp;

    /**
     * @return true when the previous click of this application came less than MIN_CLICK_DELAY_TIME
     * ago; the caller then drops this click.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        Object app = currentApplication();
        long delta = now - lastClickTime;
        boolean fast = lastApp != null && lastApp == app && delta >= 0 && delta < MIN_CLICK_DELAY_TIME;
        if (!fast) {
            lastClickTime = now;
            lastApp = app;
        }
        return fast;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return ClickUtils.class;
        }
    }
}
