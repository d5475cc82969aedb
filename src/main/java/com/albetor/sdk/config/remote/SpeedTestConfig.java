package com.albetor.sdk.config.remote;

import java.util.List;

/**
 * Which nodes the speed test measures. mode 0 times the connection to each node, mode 1 the
 * fetch of each host's test page through it; other modes turn the test off.
 */
public final class SpeedTestConfig {
    public List<String> ips;
    public List<String> hosts;
    public int mode;
}
