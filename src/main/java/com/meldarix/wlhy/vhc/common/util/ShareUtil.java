package com.meldarix.wlhy.vhc.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 货源分享口令：Base64(URL安全)编码的"运单id,分享人id"
 */
public class ShareUtil {

    /**
     * @return "orderId,userId"，口令无效时为null
     */
    public static String decodeOrder(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        try {
            String text = new String(Base64.decode(code, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
            return text.matches("\\d+,\\d+") ? text : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
