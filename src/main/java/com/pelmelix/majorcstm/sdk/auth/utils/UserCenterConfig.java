package com.pelmelix.majorcstm.sdk.auth.utils;

import android.app.Application;
import android.text.TextUtils;

/**
 * The SDK's settings, filled by {@link UserMajorSDK#init}. The server root defaults to this
 * machine's loopback at the port of the setting server.port (system property, default 18080).
 */
public class UserCenterConfig {

    public static Application app;
    /** issued by the server at init, sent with every request */
    public static String ticket;
    public static String merchantCode;
    /** the user the last real-name authentication gave */
    public static String appUserId;
    /** the agreement page the real-name screen links to */
    public static String protocolUrl;
    static String host;

    public static String getHost() {
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        return "http://127.0.0.1:" + System.getProperty("server.port", "18080") + "/";
    }

    public static String getVehicleHost() {
        return getHost();
    }

    public String getTicket() {
        return ticket;
    }
}
