package com.albetor.sdk.crash.callback;

import com.albetor.sdk.config.NetworkConfig;
import com.albetor.sdk.crash.DeviceInfo;
import com.albetor.sdk.proxy.agent.ProxyAgent;

/**
 * What the proxy service reads from the agent: where to write its access log and the route config
 * of the current network.
 */
public final class ServiceCallback {
    private final ProxyAgent agent;

    public ServiceCallback(ProxyAgent agent) {
        this.agent = agent;
    }

    public String getAccessLogPath() {
        return DeviceInfo.getInstance().getAccessLogPath();
    }

    public NetworkConfig getNetworkConfig() {
        return agent.getAppConfig();
    }
}
