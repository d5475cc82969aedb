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

    /**
     * An amount for display, two decimals and the unit, e.g. 1200 gives "1200.00元".
     */
    public static String formatPriceAnd(double price) {
        return new java.text.DecimalFormat("#0.00").format(price) + "元";
    }

    /**
     * A quote price: up to 6 integer digits and 2 decimals, above 0 (0.01 to 999999.99).
     */
    public static boolean checkRange2(String price) {
        return price != null && price.matches("\\d{1,6}(\\.\\d{0,2})?") && Double.parseDouble(price) > 0;
    }

    /**
     * A value of the modify form: empty, or up to 6 integer digits and 2 decimals.
     */
    public static boolean checkRange(String value) {
        return isEmpty(value) || value.matches("\\d{1,6}(\\.\\d{0,2})?");
    }
}
