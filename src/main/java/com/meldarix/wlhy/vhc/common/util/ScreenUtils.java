package com.meldarix.wlhy.vhc.common.util;

import android.content.Context;

/**
 * 屏幕工具
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dip) {
        return DisplayUtils.dip2px(context, dip);
    }
}
