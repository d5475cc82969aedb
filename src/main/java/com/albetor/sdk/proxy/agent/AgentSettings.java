package com.albetor.sdk.proxy.agent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's own preferences: its marks, the saved config and the auth state.
 */
public final class AgentSettings {
    private static final String NAME = "maa_agent_settings";
    private static final String LOCAL_CONFIG = "local_config";

    private final SharedPreferences prefs;
    private final String packageName;

    private AgentSettings(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        packageName = context.getPackageName();
    }

    public static AgentSettings create(Context context) {
        return new AgentSettings(context);
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public String getLocalConfig() {
        return prefs.getString(LOCAL_CONFIG, null);
    }

    public void saveLocalConfig(String config) {
        prefs.edit().putString(LOCAL_CONFIG, config).commit();
    }

    public void setNdkCrashMark(boolean mark) {
        putBoolean("ndk_crash_mark", mark);
    }
}
