package com.meldarix.wlhy.vhc.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meldarix.wlhy.vhc.baidu.lbs.LocationInfo;

/**
 * 最近一次有效定位
 */
public class MyLocationManager {
    private static MyLocationManager instance;
    private final SharedPreferences sp;
    private LocationInfo location;

    private MyLocationManager(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("my_location", Context.MODE_PRIVATE);
        String json = sp.getString("location", null);
        if (json != null) {
            location = new Gson().fromJson(json, LocationInfo.class);
        }
    }

    public static synchronized MyLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyLocationManager(context);
        }
        return instance;
    }

    public void saveLocation(LocationInfo locationInfo) {
        location = locationInfo;
        sp.edit().putString("location", new Gson().toJson(locationInfo)).apply();
    }

    /** 没有定位过时为null */
    public LocationInfo getLocation() {
        return location;
    }
}
