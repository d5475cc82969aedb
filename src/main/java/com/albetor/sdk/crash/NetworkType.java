/*
 * Describes the active network as a numeric code, a name, and metered and connected flags, built
 * by reading ConnectivityManager. getCurrentNetworkType maps Wi-Fi to code 1, mobile subtypes to
 * the 2G, 3G or LTE codes 2 to 4, no usable network to 0 and anything else to -1. No method
 * changes a result after construction, and isSameAs compares only the code and the connected flag.
 */
package com.albetor.sdk.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.albetor.sdk.util.DeviceUtil;
import com.albetor.sdk.util.Logger;

public final class NetworkType {
    private static final String UNKNOWN_NAME = "Unknown";
    private static int UNKNOWN_CODE = -1;
    private static int NONE_CODE = 0;
    private static int WIFI_CODE = 1;
    private static int TYPE_2G_CODE = 2;
    private static int TYPE_3G_CODE = 3;
    private static int TYPE_LTE_CODE = 4;
    /**
     * Only the four-argument constructor can set this false, and only the exception path in
     * getCurrentNetworkType does so, so None and Unknown results otherwise still report connected.
     */
    private boolean connected = true;
    private boolean metered = false;
    private String typeName = "None";
    private int typeCode = 0;

    /**
     * Yields code 0, name None, connected and not metered.
     */
    public NetworkType() {
    }

    private NetworkType(int typeCode, String typeName, boolean metered) {
        this(typeCode, typeName, metered, true);
    }

    private NetworkType(int typeCode, String typeName, boolean metered, boolean connected) {
        this.typeName = typeName;
        this.typeCode = typeCode;
        this.metered = metered;
        this.connected = connected;
    }

    public static NetworkType getCurrentNetworkType(Context context) {
        return getCurrentNetworkType(context, null);
    }

    /**
     * Checks run in order: missing manager, no active network, unavailable or disconnected
     * network, Wi-Fi, then mobile subtype; an LTE subtype, for example, gives code 4, name LTE and
     * metered true. Any other connection type gives Unknown and not metered.
     */
    public static NetworkType getCurrentNetworkType(Context context, com.google.a.a_2 callback) {
        try {
            ConnectivityManager manager = DeviceUtil.getConnectivityManager(context);

            if (manager == null) {
                return new NetworkType(UNKNOWN_CODE, UNKNOWN_NAME, false);
            }

            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                return new NetworkType(NONE_CODE, "None", false);
            }

            if (!info.isAvailable() || !info.isConnected()) {
                return new NetworkType(NONE_CODE, "None", false);
            }

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return new NetworkType(WIFI_CODE, "WIFI", false);
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return new NetworkType(TYPE_2G_CODE, "CDMA", true);
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return new NetworkType(TYPE_2G_CODE, "GPRS", true);
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return new NetworkType(TYPE_2G_CODE, "EDGE", true);
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return new NetworkType(TYPE_3G_CODE, "3G", true);
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return new NetworkType(TYPE_LTE_CODE, "LTE", true);
                    default:
                        // Unrecognised mobile subtypes are still treated as metered.
                        return new NetworkType(UNKNOWN_CODE, UNKNOWN_NAME, true);
                }
            }
            return new NetworkType(UNKNOWN_CODE, UNKNOWN_NAME, false);
        } catch (Throwable t) {
            Logger.debug("WspxNetworkType", "getCurrentNetworkType error", t);
        }

        // Reached only when a Throwable was caught; it is the sole result with connected false.
        return new NetworkType(UNKNOWN_CODE, UNKNOWN_NAME, false, false);
    }

    public String getName() {
        return typeName;
    }

    public String getTypeLabel() {
        // All three 2G names share code 2, so an EDGE result has name EDGE but label 2G.
        return typeCode == TYPE_2G_CODE ? "2G" : typeName;
    }

    public int getCode() {
        return typeCode;
    }

    public boolean isWifi() {
        return typeCode == WIFI_CODE;
    }

    public boolean isSameAs(NetworkType networkType) {
        // Names are ignored, so CDMA and GPRS results compare equal; a null argument throws
        // NullPointerException.
        return typeCode == networkType.typeCode && connected == networkType.connected;
    }

    /**
     * whether a network is present, i.e. the type is not None
     */
    public boolean isKnown() {
        // Unknown results, with code -1, also count as known here; only code 0 returns false.
        return typeCode != 0;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * if the current network type is metered
     * mobile networks are metered, wifi is not
     */
    public boolean isMetered() {
        return metered;
    }

}
