package com.meldarix.wlhy.vhc.common.util;

import android.widget.Toast;

import com.meldarix.wlhy.vhc.Wl01AppContext;

/**
 * 以应用上下文显示Toast
 */
public class ToastUtils {

    public static void showText(String text) {
        Toast.makeText(Wl01AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
