package com.meldarix.wlhy.vhc.engine.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input checks behind BaseActivity.checkPhone/checkCode/checkCertCode. */
@RunWith(RobolectricTestRunner.class)
public class InputCheckTest {

    @Test
    public void phoneNumbers() {
        assertEquals(0, PhoneCheck.check("13800138000"));
        assertEquals(0, PhoneCheck.check(" 19912345678 "));
        assertEquals(1, PhoneCheck.check(""));
        assertEquals(1, PhoneCheck.check(null));
        assertEquals(2, PhoneCheck.check("12800138000"));
        assertEquals(2, PhoneCheck.check("1380013800"));
        assertEquals(2, PhoneCheck.check("138001380001"));
        assertEquals(2, PhoneCheck.check("1380013800a"));
    }

    @Test
    public void codes() {
        assertEquals(0, SmsCodeCheck.check("123456"));
        assertEquals(1, SmsCodeCheck.check(""));
        assertEquals(2, SmsCodeCheck.check("12345"));
        assertEquals(2, SmsCodeCheck.check("12345a"));
        assertEquals(0, SmsCodeCheck.checkCertCode("a1B2"));
        assertEquals(0, SmsCodeCheck.checkCertCode("123456"));
        assertEquals(2, SmsCodeCheck.checkCertCode("abc"));
        assertEquals(2, SmsCodeCheck.checkCertCode("abc_12"));
        assertEquals(1, SmsCodeCheck.checkCertCode(null));
    }
}
