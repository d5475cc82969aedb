/*
 * Collects device, system and screen details once from a Context and keeps them in a process-wide
 * single instance. The first getInstance(Context) builds it and later calls ignore their Context;
 * getInstance() only returns what exists, which is null before that first call. The SDK directory
 * and the two log paths are derived from dataDir during construction and are final, so nothing
 * later changes them. Most fields are read-only snapshots; a few setters replace single values,
 * and deviceIdCopy carries the device id with an optional suffix.
 */
package com.albetor.sdk.crash;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.albetor.sdk.util.DeviceUtil;

import java.io.File;

/**
 * 设备相关信息
 */
public final class DeviceInfo {

    private static DeviceInfo instance = null;

    private String deviceId;
    private String modelName;
    private String imei;
    private String networkInfo;
    private String dataDir;

    private String manufacturer;
    private String model;
    private String osName;
    private String osVersion;

    private int screenWidth;
    private int screenHeight;

    private String channel;
    private String appVersion;


    /**
     * 值为deviceId + deviceIdSuffix
     */
    private String deviceIdCopy;

    private String processName;

    /**
     * Fixed at construction from dataDir; refreshIdentity can change dataDir afterwards without
     * moving these.
     */
    private final String accessLogPath;
    private final String debugLogPath;
    private final String sdkDir;

    private String carrier;
    private String macAddress;

    private String resolution;

    private DeviceInfo(Context context) {
        deviceId = DeviceUtil.getDeviceId(context);
        this.deviceIdCopy = deviceId;
        modelName = DeviceUtil.getModelName(context);
        imei = DeviceUtil.getImei(context);
        networkInfo = DeviceUtil.getNetworkInfo(context);
        dataDir = DeviceUtil.getDataDir(context);

        osName = "android";
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        carrier = DeviceUtil.getCarrier(context);
        macAddress = DeviceUtil.getMacAddress(context);

        DisplayMetrics metrics = DeviceUtil.getDisplayMetrics(context);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        resolution = DeviceUtil.getResolution();

        // With dataDir /data/x this gives /data/x/com.maa.sdk; a null dataDir becomes the text
        // null in the path through string concatenation.
        sdkDir = dataDir + File.separator + "com.maa.sdk";
        accessLogPath = sdkDir + "/access.log";
        debugLogPath = sdkDir + "/debug.log";
    }

    /**
     * Lazily creates the single instance; a Context passed after the first call is not used.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * 设置dataDir
     */
    private void refreshIdentity(Context context) {
        // Repeats the constructor's identity reads and also resets deviceIdCopy to the bare id,
        // dropping any suffix added by setDeviceIdPrefix.
        deviceId = DeviceUtil.getDeviceId(context);
        this.deviceIdCopy = deviceId;
        modelName = DeviceUtil.getModelName(context);
        imei = DeviceUtil.getImei(context);
        networkInfo = DeviceUtil.getNetworkInfo(context);
        dataDir = DeviceUtil.getDataDir(context);
    }

    private void refreshSystem(Context context) {
        osName = "android";
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        carrier = DeviceUtil.getCarrier(context);
        macAddress = DeviceUtil.getMacAddress(context);

        DisplayMetrics metrics = DeviceUtil.getDisplayMetrics(context);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        resolution = DeviceUtil.getResolution();
    }

    private void setNetworkInfo(String networkInfo) {
        this.networkInfo = networkInfo;
    }

    private void setDeviceId(String deviceId) {
        // Only deviceIdCopy changes; deviceId and the getDeviceId result keep the value read at
        // construction.
        this.deviceIdCopy = deviceId;
    }


    private String getOsName() {
        return osName;
    }

    /**
     * Returns null regardless of the appVersion field; getProcessName and getChannel below do the
     * same.
     */
    private String getAppVersion() {
        return null;
    }

    private String getOsVersion() {
        return osVersion;
    }

    private String getResolutionRaw() {
        return resolution;
    }

    private String getProcessName() {
        return null;
    }

    private String getAppLabel() {
        return imei;
    }

    private String getChannel() {
        return null;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOsInfo() {
        // An osVersion of X yields android/X.
        return osName + "/" + osVersion;
    }

    public void setDeviceIdPrefix(String prefix) {
        // Appends the argument after deviceId, so id abc and argument -t give abc-t; each call
        // starts again from deviceId, so suffixes do not pile up.
        this.deviceIdCopy = deviceId + prefix;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getModelName() {
        return modelName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIdCopy() {
        return deviceIdCopy;
    }

    public String getAccessLogPath() {
        return accessLogPath;
    }

    public String getDebugLogPath() {
        return debugLogPath;
    }

    public String getSdkDir() {
        return sdkDir;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getResolution() {
        // Built from the stored pixel sizes, so 1080 by 1920 gives 1080*1920; the value from
        // DeviceUtil.getResolution is only reachable through getResolutionRaw.
        return screenWidth + "*" + screenHeight;
    }

    public String getNetworkInfo() {
        return networkInfo;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
