package com.albetor.sdk.crash.callback;

import com.albetor.sdk.crash.LogReporter;
import com.albetor.sdk.net.request.LogUpload;
import com.albetor.sdk.proxy.agent.ProxyAgent;

import java.util.List;

/**
 * Sends the lines of the P2P log to the access-log server.
 */
public final class P2pLogListener implements LogReporter.LogListener {
    private final ProxyAgent agent;

    public P2pLogListener(ProxyAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onLogs(List<String> lines) {
        agent.scheduleTask(new LogUpload("p2p", lines));
    }
}
