package com.albetor.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Reads device and network values from the system. Values that need a permission the app does not
 * hold come back as null.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModelName(Context context) {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getImei(Context context) {
        try {
            return getTelephonyManager(context).getDeviceId();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Type and subtype names of the active network, for example "MOBILE/LTE", or "None".
     */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        if (info == null) {
            return "None";
        }
        return info.getTypeName() + "/" + info.getSubtypeName();
    }

    public static String getDataDir(Context context) {
        return context.getFilesDir().getParent();
    }

    public static String getCarrier(Context context) {
        try {
            return getTelephonyManager(context).getNetworkOperatorName();
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Throwable t) {
            return null;
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The size of the whole screen in pixels, for example "1080*1920".
     */
    public static String getResolution() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * True when no network is active or the active one is not connected.
     */
    public static boolean isDisconnected(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
