package com.albetor.sdk.config;

/**
 * Route of one network type: the acceleration node ("host:port") and whether traffic on that
 * network is accelerated.
 */
public final class NetworkConfig {
    private String host;
    private boolean enabled;

    public NetworkConfig(String host, boolean enabled) {
        this.host = host;
        this.enabled = enabled;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDisabled() {
        return !enabled;
    }
}
