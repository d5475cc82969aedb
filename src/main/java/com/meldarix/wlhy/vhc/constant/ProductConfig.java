package com.meldarix.wlhy.vhc.constant;

/**
 * Settings of this build of the app, read from system properties so the start command and the
 * tests can set them:
 * server.port (the server on this machine's loopback address, default 18080),
 * app.locationSdkScene (0 off, 1 app credentials, 2 per-company credentials; default 1),
 * app.uploadVideo (photo screen with videos; default false), app.newLicUi (default false),
 * app.trailerMsg (trailer remark recognition; default true).
 */
public class ProductConfig {

    /** Server address without a trailing slash, e.g. http://127.0.0.1:18080 */
    public static String SERVER_HTTP() {
        return "http://127.0.0.1:" + System.getProperty("server.port", "18080");
    }

    /** Server address with a trailing slash: the base of relative paths. */
    public static String SERVER_ROOT() {
        return SERVER_HTTP() + "/";
    }

    public static Ocr ocr() {
        return new Ocr();
    }

    public static LocationApi locationApi() {
        return new LocationApi();
    }

    public static int NEED_LOCATION_SDK_SCENE() {
        return Integer.parseInt(System.getProperty("app.locationSdkScene", "1"));
    }

    public static boolean NEED_UPLAODVIDEO() {
        return Boolean.parseBoolean(System.getProperty("app.uploadVideo", "false"));
    }

    public static boolean NEED_NEWLiC_UI() {
        return Boolean.parseBoolean(System.getProperty("app.newLicUi", "false"));
    }

    public static boolean NEED_TRAILER_MSG() {
        return Boolean.parseBoolean(System.getProperty("app.trailerMsg", "true"));
    }

    /** Keys of the OCR console. */
    public static class Ocr {
        public final String OCR_AK = "YOUR_OCR_AK";
        public final String OCR_SK = "YOUR_OCR_SK";
    }

    /** Keys of the freight-monitor location SDK console. */
    public static class LocationApi {
        public final String APP_ID = "YOUR_LOCATION_APP_ID";
        public final String APP_SECURITY = "YOUR_LOCATION_APP_SECURITY";
        public final String ENTER_PRISESENDER_CODE = "YOUR_SENDER_CODE";
        public final String ENVIRONMENT = "release";
    }
}
