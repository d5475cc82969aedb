package com.pelmelix.majorcstm.sdk.auth.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmelix.majorcstm.sdk.auth.activity.UCenterAuthActivity;
import com.pelmelix.majorcstm.sdk.auth.activity.VehicleAuthActivity;
import com.pelmelix.majorcstm.sdk.auth.apis.UserCenterApi;
import com.pelmelix.majorcstm.sdk.auth.bean.CertificateRsp;
import com.pelmelix.majorcstm.sdk.auth.bean.VehicleAuthInfoReq;
import com.pelmelix.majorcstm.sdk.auth.bean.VehicleAuthSDKInitReq;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.listener.UserMajorCallbackListener;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResponseErrorBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the authorisation SDK: the app initialises it at its start, registers its
 * listeners here and opens the SDK's screens, which report their results back through the
 * listeners as JSON text ("status" VEHICLE_STATUS_SUCCESS is success, else "errorMsg" tells why).
 */
public class UserMajorSDK {

    private static final String TAG = "UserMajorSDK";
    private static final UserMajorSDK INSTANCE = new UserMajorSDK();

    private final List<UserMajorCallbackListener> listeners = new CopyOnWriteArrayList<>();
    private final UserCenterConfig config = new UserCenterConfig();

    public static UserMajorSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Called once at the app's start: keeps the application and the server root (empty: the
     * loopback setting), then asks the server for the ticket, handed to onGetTicket (all three
     * null when the request fails).
     */
    public void init(Application app, String host) {
        UserCenterConfig.app = app;
        UserCenterConfig.host = host;
        VehicleAuthSDKInitReq request = new VehicleAuthSDKInitReq();
        request.setAppId(app.getPackageName());
        new UserCenterApi().vehicleAuthSDKInit(new UserCenterApi.ResponseListener<String>() {
            @Override
            public void onSuccessRsp(String data) {
                JSONObject json = JSON.parseObject(data);
                UserCenterConfig.ticket = json.getString("ticket");
                UserCenterConfig.merchantCode = json.getString("merchantCode");
                UserCenterConfig.protocolUrl = json.getString("protocolUrl");
                for (UserMajorCallbackListener listener : listeners) {
                    listener.onGetTicket(UserCenterConfig.ticket, UserCenterConfig.merchantCode, json.getString("appId"));
                }
            }

            @Override
            public void onError(ResponseErrorBean error) {
                ALog.e(TAG, "init: " + error.getErrorMsg());
                for (UserMajorCallbackListener listener : listeners) {
                    listener.onGetTicket(null, null, null);
                }
            }
        }, request);
    }

    public UserCenterConfig getConfig() {
        return config;
    }

    public void addCallbackListener(UserMajorCallbackListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallbackListener(UserMajorCallbackListener listener) {
        listeners.remove(listener);
    }

    public void startRealNameAuthActivity(Activity activity) {
        activity.startActivity(new Intent(activity, UCenterAuthActivity.class)
                .putExtra(UCenterConstant.PARAM_TICKET, UserCenterConfig.ticket)
                .putExtra("merchantCode", UserCenterConfig.merchantCode));
    }

    public void startVehicleAuthActivity(Activity activity, String appUserId) {
        activity.startActivity(new Intent(activity, VehicleAuthActivity.class)
                .putExtra(UCenterConstant.VEHICLE_APP_USERID, appUserId));
    }

    /** Asks for the vehicle's authorisation; the answer goes to onCheckVehicleAuthInfoResult. */
    public void checkVehicleAuthInfo(String appUserId, String vno) {
        VehicleAuthInfoReq request = new VehicleAuthInfoReq();
        request.setAppUserId(appUserId);
        request.setVno(vno);
        new UserCenterApi().getVehicleAuthInfo(new UserCenterApi.ResponseListener<String>() {
            @Override
            public void onSuccessRsp(String data) {
                String json = successJson(data);
                for (UserMajorCallbackListener listener : listeners) {
                    listener.onCheckVehicleAuthInfoResult(json);
                }
            }

            @Override
            public void onError(ResponseErrorBean error) {
                String json = errorJson(error);
                for (UserMajorCallbackListener listener : listeners) {
                    listener.onCheckVehicleAuthInfoResult(json);
                }
            }
        }, request);
    }

    /** Result of the real-name screen. */
    public void vehicleNameAuthCallback(String json) {
        for (UserMajorCallbackListener listener : listeners) {
            listener.onRealNameAuthResult(json);
        }
    }

    /** Result of the vehicle authorisation. */
    public void vehicleAuthCallback(String json) {
        for (UserMajorCallbackListener listener : listeners) {
            listener.onVehicleAuthResult(json);
        }
    }

    /** The mini program share is ready: the app opens WeChat. */
    public void shareToMiniProgramCallback(String json) {
        for (UserMajorCallbackListener listener : listeners) {
            listener.onShareToMiniProgramResult(json);
        }
    }

    /** The reply's data object with the success status added. */
    public static String successJson(String data) {
        JSONObject json = TextUtils.isEmpty(data) ? new JSONObject() : JSON.parseObject(data);
        json.put("status", UCenterConstant.VEHICLE_STATUS_SUCCESS);
        return json.toJSONString();
    }

    public static String errorJson(ResponseErrorBean error) {
        CertificateRsp rsp = new CertificateRsp();
        rsp.setStatus(error.getStatus());
        rsp.setMessage(error.getErrorMsg());
        return JSON.toJSONString(rsp);
    }
}
