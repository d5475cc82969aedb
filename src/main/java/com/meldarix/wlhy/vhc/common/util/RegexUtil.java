package com.meldarix.wlhy.vhc.common.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {

    /** input 整体符合 regex 时为 true；null 为 false */
    public static boolean Validate(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }
}
