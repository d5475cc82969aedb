package com.meldarix.wlhy.vhc.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meldarix.wlhy.vhc.baidu.lbs.LocationInfo;

/**
 * 最近一次有效定位，保存在本地
 */
public class MyLocationManager {
    private final SharedPreferences sp;

    private MyLocationManager(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("my_location", Context.MODE_PRIVATE);
    }

    public static MyLocationManager getInstance(Context context) {
        return new MyLocationManager(context);
    }

    public void saveLocation(LocationInfo locationInfo) {
        sp.edit().putString("location", new Gson().toJson(locationInfo)).apply();
    }

    /** 没有定位过时为null */
    public LocationInfo getLocation() {
        String json = sp.getString("location", null);
        return json == null ? null : new Gson().fromJson(json, LocationInfo.class);
    }
}
