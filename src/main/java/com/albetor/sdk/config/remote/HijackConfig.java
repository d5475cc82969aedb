package com.albetor.sdk.config.remote;

/**
 * Servers ("host:port") the hijack detection checks, and every how many minutes.
 */
public final class HijackConfig {
    private final String[] servers;
    private final int periodMinutes;

    public HijackConfig(String[] servers, int periodMinutes) {
        this.servers = servers;
        this.periodMinutes = periodMinutes;
    }

    public String[] getServers() {
        return servers;
    }

    public int getPeriodMinutes() {
        return periodMinutes;
    }
}
