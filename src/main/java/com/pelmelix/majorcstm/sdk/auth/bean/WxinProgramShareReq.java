package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * Share of a vehicle authorisation to the WeChat mini program.
 */
public class WxinProgramShareReq {

    private String appUserId;

    private String vno;

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getVno() {
        return vno;
    }

    public void setVno(String vno) {
        this.vno = vno;
    }
}
