package com.albetor.sdk.net;

import android.text.TextUtils;

/**
 * Base address of the SDK's server (auth, reports, logs). The config's access-log server sets
 * it; without one it is the setting {@code albetor.server}, by default the server on this
 * machine at the port of the setting {@code server.port}.
 */
public final class ServerConfig {
    private static volatile String server;

    private ServerConfig() {
    }

    public static void setServer(String address) {
        server = TextUtils.isEmpty(address) ? null : address;
    }

    public static String getServer() {
        String s = server != null ? server
                : System.getProperty("albetor.server", "http://127.0.0.1:" + System.getProperty("server.port", "18080") + "/");
        return s.endsWith("/") ? s : s + "/";
    }
}
