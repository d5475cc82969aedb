package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * Vehicle authorisation request of a real-name user.
 */
public class VehicleAuthReq {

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
