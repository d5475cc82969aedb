package com.meldarix.wlhy.vhc.common.util;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ClickUtils {

    /** Two clicks closer together than this (ms) count as one. */
    private static final long MIN_CLICK_DELAY_TIME = 500;

    private static long lastClickTime = Long.MIN_VALUE;

    /**
     * @return true when the previous click came less than MIN_CLICK_DELAY_TIME ago; the caller then
     * drops this click. A clock that went backwards (a new process) never counts as fast.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long delta = now - lastClickTime;
        boolean fast = lastClickTime != Long.MIN_VALUE && delta >= 0 && delta < MIN_CLICK_DELAY_TIME;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
