package com.meldarix.wlhy.vhc.engine.impl;

import android.text.TextUtils;

/**
 * 验证码校验
 */
public class SmsCodeCheck {

    /**
     * 短信验证码：6位数字。0 正确，1 为空，2 格式不正确
     */
    public static int check(String code) {
        if (TextUtils.isEmpty(code)) {
            return 1;
        }
        return code.matches("\\d{6}") ? 0 : 2;
    }

    /**
     * 证件验证码：4到6位字母或数字。0 正确，1 为空，2 格式不正确
     */
    public static int checkCertCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return 1;
        }
        return code.matches("[0-9A-Za-z]{4,6}") ? 0 : 2;
    }
}
