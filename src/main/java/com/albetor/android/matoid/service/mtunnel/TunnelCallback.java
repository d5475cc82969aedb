package com.albetor.android.matoid.service.mtunnel;

import com.albetor.sdk.crash.CrashMonitor;

/**
 * What the tunnel asks of and tells its owner.
 */
public abstract class TunnelCallback {
    /**
     * Network code of the device for the tunnel.
     */
    public abstract int getStatus();

    /**
     * Read from the owner's P2P cache into buffer; returns the count read.
     */
    public abstract int readCache(String hash, long offset, byte[] buffer, int size);

    public abstract void onDetectResult(String result);

    /**
     * The tunnel ended without being stopped, as on a native crash: the crash log is captured.
     */
    public void onFinish() {
        CrashMonitor.getInstance().onNdkCrashed();
    }
}
