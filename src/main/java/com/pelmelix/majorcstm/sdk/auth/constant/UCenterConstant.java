package com.pelmelix.majorcstm.sdk.auth.constant;

/**
 * Keys, status codes and server paths of the authorisation SDK.
 */
public class UCenterConstant {

    /** intent and bundle keys */
    public static final String PARAM_TICKET = "ticket";
    public static final String PARAM_URL = "url";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_TITLE = "title";
    public static final String IMAGE_FILE_PATH = "image_file_path";
    public static final String VEHICLE_APP_USERID = "vehicle_app_userid";

    /** status of a reply and of the results handed to the app */
    public static final String VEHICLE_STATUS_SUCCESS = "1001";
    /** the user left the screen without a result */
    public static final String VEHICLE_STATUS_NO_RESULT = "1000";

    /** server paths, relative to UserCenterConfig.getVehicleHost() / getHost() */
    public static final String VEHICLE_AUTH_SDK_INIT = "vehicleauth/sdk/init";
    public static final String VEHICLE_AUTH_INFO_URL = "vehicleauth/vehicle/info";
    public static final String VEHICLE_AUTH_SEND_SMS_CODE = "vehicleauth/sms/send";
    public static final String VEHICLE_AUTH_CERTIFICATE = "vehicleauth/certificate";
    public static final String VEHICLE_APPLY_AUTH = "vehicleauth/vehicle/apply";
    public static final String VEHICLE_AUTH_URL = "vehicleauth/vehicle/share";
    public static final String VEHICLE_AUTH_OCR_ID_AUTH = "vehicleauth/ocr/idcard";
    public static final String NAME_AUTH_UPIMG = "usercenter/nameauth/upimg";

    /** stored third-party login data */
    public static final String TYPE_LOGIN_WX_THIRD = "login_wx_third";
    public static final String TYPE_LOGIN_ALIPAY_THIRD = "login_alipay_third";

    /** folder under the external cache dir for compressed pictures */
    public static final String IMAGE_CACHE_PATH = "/ucenter/images/";
}
