package com.albetor.sdk.crash;

import com.albetor.sdk.config.remote.ProxyConfig;
import com.albetor.sdk.net.request.AuthRequest.AuthResult;
import com.albetor.sdk.proxy.agent.AgentSettings;

/**
 * Auth state of the agent: the key it authenticates with (the app's package name), when the last
 * successful auth was, and whether the server refused the key.
 */
public final class AuthManager {
    private final AgentSettings settings;
    private final ProxyConfig config;
    private boolean rejected;

    public AuthManager(AgentSettings settings, ProxyConfig config) {
        this.settings = settings;
        this.config = config;
    }

    public String getAuthKey() {
        return settings.getPackageName();
    }

    /**
     * An auth is due when none succeeded yet or the last one is older than the auth period.
     */
    public boolean needsAuth() {
        long last = settings.getLong("last_auth_time", 0L);
        return last == 0L || System.currentTimeMillis() - last >= config.getAuthPeriodMinutes() * 60000L;
    }

    /**
     * Take the result of a failed auth.
     */
    public void applyResult(AuthResult result) {
        rejected = result != null && result.isRejected();
    }

    public boolean isRejected() {
        return rejected;
    }

    /**
     * A config was pulled: the key is accepted and the auth is fresh.
     */
    public void reset() {
        rejected = false;
        settings.putLong("last_auth_time", System.currentTimeMillis());
    }
}
