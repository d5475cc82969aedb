package com.pelmelix.majorcstm.sdk.auth.listener;

/**
 * Results the SDK hands back to the app, each as the JSON text of its reply ("status" "1001" is
 * success).
 */
public interface UserMajorCallbackListener {

    void onGetTicket(String ticket, String merchantCode, String appId);

    void onVehicleAuthResult(String json);

    void onRealNameAuthResult(String json);

    void onShareToMiniProgramResult(String json);

    void onCheckVehicleAuthInfoResult(String json);
}
