package com.meldarix.wlhy.vhc.db.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 定位相关的本地存储
 */
public class KVLocation {
    private final SharedPreferences sp;

    public KVLocation(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("kv_location", Context.MODE_PRIVATE);
    }

    /** 上次批量上传缓存定位点的时间 */
    public Long getLastBatchTime() {
        return sp.getLong("lastBatchTime", 0L);
    }

    public void saveLastBatchTime(long time) {
        sp.edit().putLong("lastBatchTime", time).apply();
    }

    /** 最近一次定位（json） */
    public void saveLocationInfo(String json) {
        sp.edit().putString("locationInfo", json).apply();
    }

    /** 上次上传定位点的时间 */
    public Long getLastLocTime() {
        return sp.getLong("lastLocTime", 0L);
    }

    public boolean saveLocationTime(long time) {
        return sp.edit().putLong("lastLocTime", time).commit();
    }
}
