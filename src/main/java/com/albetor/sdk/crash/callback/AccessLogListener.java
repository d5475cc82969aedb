package com.albetor.sdk.crash.callback;

import com.albetor.sdk.crash.LogReporter;
import com.albetor.sdk.net.request.LogUpload;
import com.albetor.sdk.proxy.agent.ProxyAgent;

import java.util.List;

/**
 * Sends the access-log lines of the proxy service to the access-log server.
 */
public final class AccessLogListener implements LogReporter.LogListener {
    private final ProxyAgent agent;

    public AccessLogListener(ProxyAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onLogs(List<String> lines) {
        agent.scheduleTask(new LogUpload("access", lines));
    }
}
