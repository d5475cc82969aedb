package com.albetor.sdk.config.remote;

import com.albetor.sdk.config.AccessLogConfig;
import com.albetor.sdk.config.ConfigBase;
import com.albetor.sdk.config.NetworkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Configuration of Maa as pulled from its server, for example
 * <pre>
 * {"enableSDK": true, "toast": true, "authPeriod": 30, "deviceIdPrefix": "-a",
 *  "accessLog": {"status": 1, "period": 60, "server": "http://host:port/"},
 *  "speedTest": {"mode": 0, "ips": ["host:port"], "hosts": ["www.example.com"]},
 *  "hijack": {"period": 5, "servers": ["host:port"]},
 *  "p2p": {"dir": "/maa/p2p"},
 *  "networks": {"1": {"host": "host:port", "enabled": true}}}
 * </pre>
 * A field left out keeps its default, which is also the whole config before any pull.
 */
public final class ProxyConfig extends ConfigBase {
    private boolean enabled = true;
    private int authPeriodMinutes = 30;
    private String deviceIdPrefix;
    private AccessLogConfig accessLogConfig = new AccessLogConfig(0, -1, null);
    private SpeedTestConfig speedTestConfig;
    private HijackConfig hijackConfig;
    private P2pConfig p2pConfig = new P2pConfig("/maa/p2p");
    private final Map<Integer, NetworkConfig> networks = new HashMap<Integer, NetworkConfig>();

    /**
     * The parsed config, or null when the text is not a config.
     */
    public static ProxyConfig parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ProxyConfig c = new ProxyConfig();
            c.enabled = o.optBoolean("enableSDK", c.enabled);
            c.toastEnabled = o.optBoolean("toast", false);
            c.blocked = o.optBoolean("blocked", false);
            c.paused = o.optBoolean("paused", false);
            c.authPeriodMinutes = o.optInt("authPeriod", c.authPeriodMinutes);
            c.deviceIdPrefix = o.optString("deviceIdPrefix", null);
            JSONObject log = o.optJSONObject("accessLog");
            if (log != null) {
                c.accessLogConfig = new AccessLogConfig(log.optInt("status", 0), log.optInt("period", -1), log.optString("server", null));
            }
            JSONObject speed = o.optJSONObject("speedTest");
            if (speed != null) {
                c.speedTestConfig = new SpeedTestConfig();
                c.speedTestConfig.mode = speed.optInt("mode", 0);
                c.speedTestConfig.ips = strings(speed.optJSONArray("ips"));
                c.speedTestConfig.hosts = strings(speed.optJSONArray("hosts"));
            }
            JSONObject hijack = o.optJSONObject("hijack");
            if (hijack != null) {
                List<String> servers = strings(hijack.optJSONArray("servers"));
                c.hijackConfig = new HijackConfig(servers == null ? null : servers.toArray(new String[0]), hijack.optInt("period", 5));
            }
            JSONObject p2p = o.optJSONObject("p2p");
            if (p2p != null) {
                c.p2pConfig = new P2pConfig(p2p.optString("dir", c.p2pConfig.getDirectory()));
            }
            JSONObject nets = o.optJSONObject("networks");
            if (nets != null) {
                for (Iterator<String> it = nets.keys(); it.hasNext(); ) {
                    String code = it.next();
                    JSONObject n = nets.getJSONObject(code);
                    c.networks.put(Integer.parseInt(code), new NetworkConfig(n.optString("host", null), n.optBoolean("enabled", false)));
                }
            }
            return c;
        } catch (JSONException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getAuthPeriodMinutes() {
        return authPeriodMinutes;
    }

    public String getDeviceIdPrefix() {
        return deviceIdPrefix;
    }

    public AccessLogConfig getAccessLogConfig() {
        return accessLogConfig;
    }

    public SpeedTestConfig getSpeedTestConfig() {
        return speedTestConfig;
    }

    public HijackConfig getHijackConfig() {
        return hijackConfig;
    }

    public P2pConfig getP2pConfig() {
        return p2pConfig;
    }

    /**
     * The route config of a network type (codes of NetworkType); a type the config does not name
     * gets one with no node, not accelerated.
     */
    public synchronized NetworkConfig getNetworkConfig(int code) {
        NetworkConfig c = networks.get(code);
        if (c == null) {
            c = new NetworkConfig(null, false);
            networks.put(code, c);
        }
        return c;
    }

    /**
     * Where the caller's P2P module keeps its files, under the external storage root; starts with "/".
     */
    public static final class P2pConfig {
        private final String directory;

        P2pConfig(String directory) {
            this.directory = directory;
        }

        public String getDirectory() {
            return directory;
        }
    }
}
