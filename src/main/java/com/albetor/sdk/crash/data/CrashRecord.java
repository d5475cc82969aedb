package com.albetor.sdk.crash.data;

import com.albetor.sdk.crash.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

/**
 * One crash: the exception with its stack, the thread, the time and the device it happened on. A
 * record made without an exception stands for a native crash, whose log is saved beside it.
 */
public final class CrashRecord {
    /**
     * Records older than this are dropped without being uploaded.
     */
    private static final long MAX_AGE = 7 * 24 * 60 * 60 * 1000L;
    private static final int KEY_FRAMES = 3;

    private final String id;
    private final long time;
    private String thread;
    private String type;
    private String message;
    private String stack;
    private String frames = "";
    private String tag;
    private String deviceId;
    private String model;
    private String osInfo;
    private String networkInfo;

    public CrashRecord() {
        id = UUID.randomUUID().toString();
        time = System.currentTimeMillis();
        thread = Thread.currentThread().getName();
        DeviceInfo info = DeviceInfo.getInstance();
        if (info != null) {
            deviceId = info.getDeviceIdCopy();
            model = info.getModelName();
            osInfo = info.getOsInfo();
            networkInfo = info.getNetworkInfo();
        }
    }

    public CrashRecord(Throwable t) {
        this();
        type = t.getClass().getName();
        message = t.getMessage();
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        stack = writer.toString();
        StackTraceElement[] trace = t.getStackTrace();
        StringBuilder sb = new StringBuilder(type);
        for (int i = 0; i < trace.length && i < KEY_FRAMES; i++) {
            sb.append('|').append(trace[i]);
        }
        frames = sb.toString();
    }

    private CrashRecord(String id, long time) {
        this.id = id;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Identity getIdentity() {
        return new Identity(frames.length() == 0 || tag == null ? frames : frames + "|" + tag);
    }

    public boolean isReportable() {
        return System.currentTimeMillis() - time < MAX_AGE;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("time", time);
        json.put("thread", thread);
        json.put("exception", type);
        json.put("message", message);
        json.put("stack", stack);
        json.put("tag", tag);
        json.put("deviceId", deviceId);
        json.put("model", model);
        json.put("os", osInfo);
        json.put("network", networkInfo);
        return json;
    }

    public static CrashRecord fromJson(JSONObject json) throws JSONException {
        CrashRecord record = new CrashRecord(json.getString("id"), json.getLong("time"));
        record.thread = json.optString("thread", null);
        record.type = json.optString("exception", null);
        record.message = json.optString("message", null);
        record.stack = json.optString("stack", null);
        record.tag = json.optString("tag", null);
        record.deviceId = json.optString("deviceId", null);
        record.model = json.optString("model", null);
        record.osInfo = json.optString("os", null);
        record.networkInfo = json.optString("network", null);
        return record;
    }

    /**
     * What makes two handled exceptions the same: the exception type, its top frames and the tag.
     */
    public static final class Identity {
        private final String key;

        Identity(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
