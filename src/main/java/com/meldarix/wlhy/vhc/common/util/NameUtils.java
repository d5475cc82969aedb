package com.meldarix.wlhy.vhc.common.util;

public class NameUtils {

    /** 姓名脱敏：只留第一个字，如 "张三丰" 显示为 "张**"。 */
    public static String replaceNameX(String name) {
        if (name == null || name.length() < 2) {
            return name;
        }
        StringBuilder sb = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
