package com.albetor.sdk.crash;

/**
 * Event for {@link CrashMonitor#post(Object)}: the agent stopped, so the current monitor is
 * dropped.
 */
public final class StopAction {
}
