package com.albetor.sdk.proxy;

/**
 * The running agent of the app.
 */
public final class ProxyRegistry {
    public static final ProxyBase STOPPED = null;

    private static volatile ProxyBase current = STOPPED;

    private ProxyRegistry() {
    }

    public static void setCurrent(ProxyBase proxy) {
        current = proxy;
    }
}
