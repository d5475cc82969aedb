package com.albetor.sdk.diagnose.speed;

import com.albetor.sdk.config.remote.SpeedTestConfig;
import com.albetor.sdk.net.JobScheduler;
import com.albetor.sdk.proxy.agent.ProxyAgent;
import com.albetor.sdk.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URLEncoder;

/**
 * Measures each node of the speed-test config on a background thread and hands the fastest
 * ("host:port"), or null when none answered, to the agent's onSpeedTestDone.
 */
public final class NetworkSpeedTest {
    private static final String TAG = Logger.makeTag("SpeedTest");
    private static final int TIMEOUT = 5000;

    private final ProxyAgent agent;
    private final SpeedTestConfig config;
    private int networkType = -1;

    public NetworkSpeedTest(ProxyAgent agent, SpeedTestConfig config) {
        this.agent = agent;
        this.config = config;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String best = null;
                long bestTime = Long.MAX_VALUE;
                for (String ip : config.ips) {
                    long time = measure(ip);
                    Logger.debug(TAG, "network " + networkType + " node " + ip + ": " + time + " ms");
                    if (time >= 0 && time < bestTime) {
                        best = ip;
                        bestTime = time;
                    }
                }
                agent.onSpeedTestDone(best);
            }
        }, "maa-speed-test").start();
    }

    /**
     * Milliseconds the node took, or -1 when it could not be reached.
     */
    private long measure(String ip) {
        long begin = System.currentTimeMillis();
        try {
            if (config.mode == 0) {
                int colon = ip.lastIndexOf(':');
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip.substring(0, colon), Integer.parseInt(ip.substring(colon + 1))), TIMEOUT);
                } finally {
                    socket.close();
                }
            } else {
                for (String host : config.hosts) {
                    JobScheduler.fetch("http://" + ip + "/maa/speed?host=" + URLEncoder.encode(host, "UTF-8"), Proxy.NO_PROXY, TIMEOUT);
                }
            }
            return System.currentTimeMillis() - begin;
        } catch (IOException e) {
            return -1;
        }
    }
}
