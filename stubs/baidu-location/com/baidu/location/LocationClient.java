// Stand-in for the Baidu location SDK (com.baidu.location): the device's position source.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers fixes to its listeners on the main thread: one half a second after start() (before a
 * person's next tap on the screen that started it), then one every scan span (none when the span
 * is below 1000 ms), until stop(). The position is the device's setting, the system property
 * {@code device.location}:
 * "lat,lng[,province,city,district,address,describe,cityCode,speed]"; empty or "off" gives a
 * failed fix (locType 167). The start command and the tests set it.
 */
public class LocationClient {
    public static final String SETTING = "device.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver(currentFix(option));
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.postDelayed(tick, 500);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    private void deliver(BDLocation location) {
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof BDAbstractLocationListener) {
                ((BDAbstractLocationListener) listener).onReceiveLocation(location);
            } else {
                ((BDLocationListener) listener).onReceiveLocation(location);
            }
        }
    }

    /** The fix the device gives now, with address fields only when the options ask for them. */
    static BDLocation currentFix(LocationClientOption option) {
        BDLocation location = new BDLocation();
        String setting = System.getProperty(SETTING, "");
        if (setting.isEmpty() || setting.equals("off")) {
            return location;
        }
        String[] f = setting.split(",", -1);
        location.locType = BDLocation.TypeNetWorkLocation;
        location.latitude = Double.parseDouble(f[0].trim());
        location.longitude = Double.parseDouble(f[1].trim());
        location.radius = 30f;
        location.speed = f.length > 8 && !f[8].isEmpty() ? Float.parseFloat(f[8]) : 0f;
        if (option.needAddress && f.length > 5) {
            location.province = f[2];
            location.city = f[3];
            location.district = f[4];
            location.addrStr = f[5];
            location.cityCode = f.length > 7 ? f[7] : null;
        }
        if (option.needDescribe && f.length > 6 && !f[6].isEmpty()) {
            location.locationDescribe = f[6];
        }
        return location;
    }
}
