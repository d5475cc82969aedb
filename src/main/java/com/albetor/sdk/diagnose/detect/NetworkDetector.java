package com.albetor.sdk.diagnose.detect;

import android.text.TextUtils;

import com.albetor.sdk.net.JobScheduler;
import com.albetor.sdk.net.ServerConfig;
import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.proxy.agent.ProxyAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Diagnoses the network: it reaches the SDK's server directly and through the local proxy, and
 * counts the connections in the access log saved before the diagnosis. The report is a few
 * lines of text.
 */
public final class NetworkDetector {
    private static final int TIMEOUT = 10000;

    public interface DetectCallback {
        void onDetected(String result);
    }

    private final ProxyAgent agent;
    private final Address proxyAddress;
    private DetectCallback callback;
    private int route;
    private String logPath;

    public NetworkDetector(ProxyAgent agent, Address proxyAddress) {
        this.agent = agent;
        this.proxyAddress = proxyAddress;
    }

    public void setCallback(DetectCallback callback) {
        this.callback = callback;
    }

    /**
     * Which route is diagnosed (0: the SDK's server) and the access log to read.
     */
    public void setRoute(int route, String logPath) {
        this.route = route;
        this.logPath = logPath;
    }

    public void run() {
        String target = ServerConfig.getServer() + "maa/speed";
        StringBuilder sb = new StringBuilder();
        sb.append("route ").append(route).append(": ").append(target).append('\n');
        sb.append("network: ").append(agent.getNetworkState().getName()).append('\n');
        sb.append("direct: ").append(probe(target, Proxy.NO_PROXY)).append('\n');
        if (proxyAddress == null) {
            sb.append("proxy: not running\n");
        } else {
            sb.append("proxy ").append(proxyAddress).append(": ")
                    .append(probe(target, new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress.getHost(), proxyAddress.getPort())))).append('\n');
        }
        sb.append("access log: ").append(countLines()).append(" connections");
        if (callback != null) {
            callback.onDetected(sb.toString());
        }
    }

    private static String probe(String url, Proxy proxy) {
        long begin = System.currentTimeMillis();
        try {
            JobScheduler.fetch(url, proxy, TIMEOUT);
            return "ok " + (System.currentTimeMillis() - begin) + " ms";
        } catch (IOException e) {
            return "failed: " + e.getMessage();
        }
    }

    private int countLines() {
        if (TextUtils.isEmpty(logPath)) {
            return 0;
        }
        int count = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(logPath));
            try {
                while (reader.readLine() != null) {
                    count++;
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return 0;
        }
        return count;
    }
}
