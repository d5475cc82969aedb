package com.albetor.sdk.proxy.agent;

import com.albetor.sdk.proxy.Proxy;

/**
 * What the caller chooses when it creates the agent. By default the proxy is used in both builds
 * and not bypassed, and there is no P2P cache.
 */
public final class AgentOptions {
    private Proxy.P2PIoCallback p2pCallback;
    private boolean diagnosing;

    public Proxy.P2PIoCallback getP2pCallback() {
        return p2pCallback;
    }

    public AgentOptions setP2pCallback(Proxy.P2PIoCallback p2pCallback) {
        this.p2pCallback = p2pCallback;
        return this;
    }

    public boolean canUseSimplify() {
        return true;
    }

    public boolean canUseFull() {
        return true;
    }

    public void setDiagnosing(boolean diagnosing) {
        this.diagnosing = diagnosing;
    }

    public boolean isBypassed() {
        return false;
    }
}
