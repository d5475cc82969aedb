package com.meldarix.wlhy.vhc.engine.impl;

import android.text.TextUtils;

/**
 * 手机号校验
 */
public class PhoneCheck {

    /**
     * @return 0 格式正确，1 为空，2 格式不正确（11位，1开头，第二位3~9）
     */
    public static int check(String phone) {
        if (TextUtils.isEmpty(phone) || phone.trim().length() == 0) {
            return 1;
        }
        return phone.trim().matches("1[3-9]\\d{9}") ? 0 : 2;
    }
}
