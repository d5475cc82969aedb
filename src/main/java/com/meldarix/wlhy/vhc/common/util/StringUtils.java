package com.meldarix.wlhy.vhc.common.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for a non-empty string of digits.
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches("\\d+");
    }
}
