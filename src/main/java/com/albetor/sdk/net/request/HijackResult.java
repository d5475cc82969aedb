package com.albetor.sdk.net.request;

import com.albetor.sdk.crash.DeviceInfo;
import com.albetor.sdk.net.Job;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads what one hijack detection found.
 */
public final class HijackResult extends Job {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public HijackResult(String result) {
        params.put("deviceId", deviceId());
        params.put("result", result);
    }

    static String deviceId() {
        DeviceInfo info = DeviceInfo.getInstance();
        return info == null ? null : info.getDeviceIdCopy();
    }

    @Override
    public String getKey() {
        return "hijack";
    }

    @Override
    protected String getPath() {
        return "maa/report/hijack";
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void onResult(int status, String body) {
    }
}
