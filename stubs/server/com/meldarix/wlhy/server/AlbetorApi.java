package com.meldarix.wlhy.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The servers of the com.albetor SDK (Maa): auth answers the config kept for the app's key
 * (data/albetor.json; "{host}" and "{port}" in it become the address the request came to),
 * crash, access-log, P2P-log and hijack reports are stored and listed, and the hijack probe and
 * the speed-test target answer what they are sent.
 */
public final class AlbetorApi implements StubServer.Module {
    private static final String[] REPORT_TYPES = {"crash", "access", "p2p", "hijack"};

    private Map<String, Object> configs;
    private final List<Map<String, Object>> reports = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        configs = (Map<String, Object>) server.load("albetor").get("configs");
        server.route("maa/auth", this::auth);
        for (String type : REPORT_TYPES) {
            server.route("maa/report/" + type, request -> report(type, request));
        }
        server.route("maa/reports", this::reports);
        server.route("maa/hijack", request -> StubServer.Reply.text(200, String.valueOf(request.param("token"))));
        server.route("maa/speed", this::speed);
    }

    private Object auth(StubServer.Request request) {
        String key = request.param("key");
        Object config = key == null ? null : configs.get(key);
        StubServer.log("maa auth key " + key + " device " + request.param("deviceId") + (config == null ? ": refused" : ": config sent"));
        if (config == null) {
            return new StubServer.Reply(403, "application/json;charset=UTF-8",
                    StubServer.GSON.toJson(Map.of("error", "unknown key " + key)).getBytes(StandardCharsets.UTF_8));
        }
        String address = request.header("Host");
        int colon = address.lastIndexOf(':');
        String json = StubServer.GSON.toJson(config)
                .replace("{host}", address.substring(0, colon)).replace("{port}", address.substring(colon + 1));
        return new StubServer.Reply(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Object report(String type, StubServer.Request request) {
        Map<String, Object> report = new LinkedHashMap<>(request.form);
        report.put("type", type);
        report.put("received", System.currentTimeMillis());
        reports.add(report);
        StubServer.log("maa " + type + " report " + reports.size() + " from device " + request.param("deviceId"));
        return Map.of("ok", true, "id", reports.size());
    }

    /** The stored reports, all or those of ?type=. */
    private Object reports(StubServer.Request request) {
        String type = request.param("type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> report : reports) {
            if (type == null || type.equals(report.get("type"))) {
                list.add(report);
            }
        }
        return list;
    }

    /** ?size= bytes (default 16 KB) for the speed test to time. */
    private Object speed(StubServer.Request request) {
        String size = request.param("size");
        return new StubServer.Reply(200, "application/octet-stream", new byte[size == null ? 16 * 1024 : Integer.parseInt(size)]);
    }
}
