package com.albetor.sdk.net.request;

import android.text.TextUtils;

import com.albetor.sdk.net.Job;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads one batch of log lines; the type ("access" or "p2p") names the log.
 */
public final class LogUpload extends Job {
    private static final AtomicInteger BATCHES = new AtomicInteger();

    private final String type;
    private final String key;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public LogUpload(String type, List<String> lines) {
        this.type = type;
        this.key = "log-" + type + "-" + BATCHES.incrementAndGet();
        params.put("deviceId", HijackResult.deviceId());
        params.put("lines", TextUtils.join("\n", lines));
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    protected String getPath() {
        return "maa/report/" + type;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void onResult(int status, String body) {
    }
}
