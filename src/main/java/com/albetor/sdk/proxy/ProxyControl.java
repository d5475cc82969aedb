package com.albetor.sdk.proxy;

import android.content.Context;

/**
 * Sets the local proxy as the app's HTTP and HTTPS proxy, which the platform's and most HTTP
 * clients' default proxy selection read.
 */
public final class ProxyControl {
    private static final String[] SCHEMES = {"http", "https"};

    private ProxyControl() {
    }

    public static void register(Context context, String host, int port) {
        for (String scheme : SCHEMES) {
            System.setProperty(scheme + ".proxyHost", host);
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    public static void unregister(Context context) {
        for (String scheme : SCHEMES) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }
}
