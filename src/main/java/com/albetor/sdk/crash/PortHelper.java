package com.albetor.sdk.crash;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Where each socket opened through the agent goes, by the socket's local port. The proxy service
 * looks the destination up when the socket connects to it.
 */
public final class PortHelper {
    private static final ConcurrentHashMap<Integer, String> DESTINATIONS = new ConcurrentHashMap<Integer, String>();

    private PortHelper() {
    }

    public static void hold(int localPort, String hostPort) {
        DESTINATIONS.put(localPort, hostPort);
    }

    /**
     * The "host:port" held for the local port, or null.
     */
    public static String lookup(int localPort) {
        return DESTINATIONS.get(localPort);
    }

    public static void release(int localPort) {
        DESTINATIONS.remove(localPort);
    }
}
