package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * Asks for an SMS code to the phone.
 */
public class SmsCheckCodeReq {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
