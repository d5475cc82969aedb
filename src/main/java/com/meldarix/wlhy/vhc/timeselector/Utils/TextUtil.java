package com.meldarix.wlhy.vhc.timeselector.Utils;

/**
 * 文本工具
 */
public class TextUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
