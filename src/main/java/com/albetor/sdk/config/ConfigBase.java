package com.albetor.sdk.config;

/**
 * Switches every config of Maa carries: whether toasts are shown, and whether the SDK is blocked or
 * paused by its server.
 */
public abstract class ConfigBase {
    protected boolean toastEnabled;
    protected boolean blocked;
    protected boolean paused;

    public boolean isToastEnabled() {
        return toastEnabled;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isPaused() {
        return paused;
    }
}
