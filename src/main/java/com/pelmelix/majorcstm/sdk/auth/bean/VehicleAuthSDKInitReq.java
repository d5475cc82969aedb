package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * Init request: the app asks for its ticket.
 */
public class VehicleAuthSDKInitReq {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
