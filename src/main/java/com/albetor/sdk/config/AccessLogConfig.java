package com.albetor.sdk.config;

/**
 * How a log is reported: status 1 turns the report on, the period is in seconds (-1 for the
 * default) and the server is the base address the SDK's requests go to (null keeps the setting).
 */
public final class AccessLogConfig {
    private final int status;
    private final int periodSeconds;
    private final String server;

    public AccessLogConfig(int status, int periodSeconds, String server) {
        this.status = status;
        this.periodSeconds = periodSeconds;
        this.server = server;
    }

    public boolean isDisabled() {
        return status != 1;
    }

    public int getPeriodSeconds() {
        return periodSeconds;
    }

    public String getServer() {
        return server;
    }
}
