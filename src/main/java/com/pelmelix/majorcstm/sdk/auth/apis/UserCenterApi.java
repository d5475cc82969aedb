/*
 * Sends vehicle-authentication requests to the vehicle host through RetrofitRequest and reports
 * each outcome to a caller's ResponseListener. Each method builds a request from the host and one
 * endpoint constant, sends the request bean, and wraps the listener in a ResultCallback<String>.
 * The two methods differ in one way: only the auth-info query checks the response status.
 */
package com.pelmelix.majorcstm.sdk.auth.apis;

import com.pelmelix.majorcstm.sdk.auth.bean.VehicleAuthInfoReq;
import com.pelmelix.majorcstm.sdk.auth.bean.VehicleAuthSDKInitReq;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResponseErrorBean;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResultCallback;
import com.pelmelix.majorcstm.sdk.auth.retorfit.network.RetrofitRequest;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterConfig;

/**
 * @Title: UserCenterApi
 * @Description: 用戶中心接口定义
 */
public class UserCenterApi {


    /**
     * Callback for the methods below. The methods pass it raw, so onSuccessRsp receives the String
     * payload from the transport.
     */
    public interface ResponseListener<T> {
        void onSuccessRsp(T rsp);

        void onError(ResponseErrorBean error);
    }

    /**
     * 车辆认证 sdk 初始化鉴权
     *
     * @param listener
     * @param request
     */
    public void vehicleAuthSDKInit(final ResponseListener listener, VehicleAuthSDKInitReq request) {
        // The SDK init call forwards the payload whatever status came back, so a non-success
        // status still arrives through onSuccessRsp.
        RetrofitRequest.build(UserCenterConfig.getVehicleHost(), UCenterConstant.VEHICLE_AUTH_SDK_INIT).request(request, new ResultCallback<String>() {
            @Override
            public void onSuccess(String status, String message, String s) {
                // With a null listener the request is still sent, but its result is dropped
                // without notice.
                if (listener != null) {
                    listener.onSuccessRsp(s);
                }
            }

            @Override
            public void onError(ResponseErrorBean error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }


    /**
     * 获取车辆认证信息
     *
     * @param listener
     * @param tenantRequest
     */
    public void getVehicleAuthInfo(final ResponseListener listener, VehicleAuthInfoReq tenantRequest) {
        RetrofitRequest.build(UserCenterConfig.getVehicleHost(), UCenterConstant.VEHICLE_AUTH_INFO_URL).request(tenantRequest, new ResultCallback<String>() {
            @Override
            public void onSuccess(String status, String message, String data) {
                if (listener != null) {
                    // A transport success whose status differs from VEHICLE_STATUS_SUCCESS is
                    // reported as an error. Only a matching status delivers data to onSuccessRsp.
                    if (!UCenterConstant.VEHICLE_STATUS_SUCCESS.equals(status)) {
                        // The synthesized error carries only the server's status and message. Any
                        // other fields of the bean stay at their defaults.
                        ResponseErrorBean errorBean = new ResponseErrorBean();
                        errorBean.setStatus(status);
                        errorBean.setMessage(message);
                        listener.onError(errorBean);
                    } else {
                        listener.onSuccessRsp(data);
                    }
                }
            }

            @Override
            public void onError(ResponseErrorBean error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }


}
