/*
 * Request body for the vehicle auth-info query: an app user id and a vno, both passed through
 * unchecked.
 */
package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * @Title: VehicleAuthInfoReq
 * @Description:获取车辆认证信息的请求对象
 */
public class VehicleAuthInfoReq {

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
