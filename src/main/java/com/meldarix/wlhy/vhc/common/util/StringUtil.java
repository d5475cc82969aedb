package com.meldarix.wlhy.vhc.common.util;

import java.math.BigDecimal;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 去掉HTML标签与实体 */
    public static String deleteHtml(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** null、空串或"null" */
    public static boolean isNull(String str) {
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    /** 全为数字 */
    public static boolean isNumber(String str) {
        return !isEmpty(str) && str.matches("\\d+");
    }

    /** 去掉空格、制表符与换行 */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
    }

    /**
     * 金额显示：mode 0 保留两位小数，其他取整；非数字原样返回
     */
    public static String setFormatText(int mode, String number) {
        try {
            BigDecimal value = new BigDecimal(number.trim());
            return value.setScale(mode == 0 ? 2 : 0, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return number;
        }
    }
}
