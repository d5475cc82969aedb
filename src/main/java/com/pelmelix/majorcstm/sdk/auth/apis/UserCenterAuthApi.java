/*
 * Sends user-authentication requests and passes each result to a ResponseListener: SMS code,
 * verification code check, vehicle auth application, mini-program share, real-name image upload
 * and OCR image upload. Each method builds a RetrofitRequest from a host and a path, sends the
 * request bean, and forwards the callback to the listener. None of these methods checks the
 * response status, so any transport-level success reaches onSuccessRsp. Most calls go to the
 * vehicle host. The real-name image upload uses the general host and also attaches a ticket and a
 * merchant code.
 */
package com.pelmelix.majorcstm.sdk.auth.apis;

import com.alibaba.fastjson.JSON;
import com.pelmelix.majorcstm.sdk.auth.bean.CertificateReq;
import com.pelmelix.majorcstm.sdk.auth.bean.IdentifyReq;
import com.pelmelix.majorcstm.sdk.auth.bean.NameAuthOcrIdCardRsp;
import com.pelmelix.majorcstm.sdk.auth.bean.NameAuthUpImgBean;
import com.pelmelix.majorcstm.sdk.auth.bean.SmsCheckCodeReq;
import com.pelmelix.majorcstm.sdk.auth.bean.VehicleAuthReq;
import com.pelmelix.majorcstm.sdk.auth.bean.WxinProgramShareReq;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResponseErrorBean;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResultCallback;
import com.pelmelix.majorcstm.sdk.auth.retorfit.network.RetrofitRequest;
import com.pelmelix.majorcstm.sdk.auth.utils.ALog;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterConfig;

/**
 * @Title: UserCenterAuthApi
 * @Description:用户认证接口
 */
public class UserCenterAuthApi {


    /**
     * Built per instance from the runtime class, so a subclass logs under its own fully qualified
     * name.
     */
    private String TAG = getClass().getName();

    public UserCenterAuthApi() {
    }

    /**
     * Separate from UserCenterApi.ResponseListener even though its shape is the same. Callers must
     * implement the nested type of the API they call.
     */
    public interface ResponseListener<T> {
        void onSuccessRsp(T rsp);

        void onError(ResponseErrorBean error);
    }

    /**
     * Takes the request first and the listener second, as certificate, vehicleAuthApply and
     * vehicleShareApply also do. The two upload methods take the listener first.
     */
    public void getSmsCode(SmsCheckCodeReq tenantRequest, final ResponseListener listener) {

        RetrofitRequest.build(UserCenterConfig.getVehicleHost(), UCenterConstant.VEHICLE_AUTH_SEND_SMS_CODE).request(tenantRequest, new ResultCallback<String>() {
            @Override
            public void onSuccess(String status, String message, String s) {
                // Success results are logged at error level. fastjson serializes a String payload
                // as a quoted JSON string literal.
                ALog.e(TAG, "得到的结果 - " + JSON.toJSONString(s));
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
     * 核验码校验
     *
     * @param tenantRequest
     * @param listener
     */
    public void certificate(CertificateReq tenantRequest, final ResponseListener listener) {
        // Whatever status and message the server returns are discarded. The caller sees only the
        // data string.
        RetrofitRequest.build(UserCenterConfig.getVehicleHost(), UCenterConstant.VEHICLE_AUTH_CERTIFICATE).request(tenantRequest, new ResultCallback<String>() {
            @Override
            public void onSuccess(String status, String message, String data) {
                if (listener != null) {
                    listener.onSuccessRsp(data);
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
     * 车辆认证申请
     *
     * @param tenantRequest
     * @param listener
     */
    public void vehicleAuthApply(VehicleAuthReq tenantRequest, final ResponseListener listener) {

        // The application posts to VEHICLE_APPLY_AUTH on the vehicle host, and the raw payload is
        // logged without JSON wrapping.
        RetrofitRequest.build(UserCenterConfig.getVehicleHost(), UCenterConstant.VEHICLE_APPLY_AUTH).request(tenantRequest, new ResultCallback<String>() {
            @Override
            public void onSuccess(String status, String message, String s) {
                ALog.e(TAG, "得到的结果 - " + s);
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
     * 小程序分享
     * @param tenantRequest
     * @param listener
     */
    public void vehicleShareApply(WxinProgramShareReq tenantRequest, final ResponseListener listener) {

        // Despite its name, the share request goes to VEHICLE_AUTH_URL.
        RetrofitRequest.build(UserCenterConfig.getVehicleHost(), UCenterConstant.VEHICLE_AUTH_URL).request(tenantRequest, new ResultCallback<String>() {
            @Override
            public void onSuccess(String status, String message, String s) {
                ALog.e(TAG, "得到的结果 - " + JSON.toJSONString(s));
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
     * 实名认证图片上传
     *
     * @param request
     * @param listener
     */
    public void uploadImg(ResponseListener listener, NameAuthUpImgBean request, String ticket, String bizLineMerchantCode) {
        // This is the only call here that targets UserCenterConfig.getHost() instead of the
        // vehicle host. The ticket and bizLineMerchantCode are set on the builder before request
        // is called.
        RetrofitRequest.build(UserCenterConfig.getHost(), UCenterConstant.NAME_AUTH_UPIMG).setTicket(ticket).setBizLineMerchantCode(bizLineMerchantCode).request(request, new ResultCallback<String>() {
            @Override
            public void onSuccess(String status, String message, String s) {
                ALog.e(TAG, "得到的结果 - " + JSON.toJSONString(s));
                if (listener != null) {
                    listener.onSuccessRsp(s);
                }
            }

            @Override
            public void onError(ResponseErrorBean error) {
                // The error is read for logging before the listener null check, so this callback
                // relies on the transport passing a non-null error.
                ALog.e(TAG, "错误的返回结果 - " + error.getErrorMsg());
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * ocr图片上传
     *
     * @param request
     * @param listener
     */
    public void uploadOcrImg(ResponseListener listener, IdentifyReq request, String url) {
        // The path comes from the caller rather than a constant. The callback is typed
        // NameAuthOcrIdCardRsp, so the listener receives that object instead of a String.
        RetrofitRequest.build(UserCenterConfig.getVehicleHost(), url).request(request, new ResultCallback<NameAuthOcrIdCardRsp>() {
            @Override
            public void onSuccess(String status, String message, NameAuthOcrIdCardRsp s) {
                ALog.e(TAG, "得到的结果 - " + JSON.toJSONString(s));
                if (listener != null) {
                    listener.onSuccessRsp(s);
                }
            }

            @Override
            public void onError(ResponseErrorBean error) {
                // As in uploadImg, the error is dereferenced before the listener check.
                ALog.e(TAG, "错误的返回结果 - " + error.getErrorMsg());
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

}
