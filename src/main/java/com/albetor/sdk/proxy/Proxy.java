package com.albetor.sdk.proxy;

/**
 * Version and build of Maa, and the callbacks a caller can hand to it.
 */
public final class Proxy {
    private static final String VERSION = "1.0";

    private Proxy() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * This is the full build, which registers its proxy for the whole app.
     */
    public static boolean isSimplify() {
        return false;
    }

    /**
     * The caller's P2P cache, read by the tunnel.
     */
    public interface P2PIoCallback {
        /**
         * Read up to size bytes of the cached item at offset into buffer; returns the count read.
         */
        int onReadCache(String hash, long offset, int size, byte[] buffer);
    }

    public interface NetworkDetectListener {
        /**
         * The diagnosis report, or null when the agent could not be restarted for it.
         */
        void onDetectionFinished(String result);
    }
}
