package com.meldarix.wlhy.vhc.db.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.hdgq.locationlib.entity.ShippingNoteInfo;

/**
 * 已启运上报的运单（定位上报SDK）
 */
public class KVShippingNoteInfoList {
    private final SharedPreferences sp;

    public KVShippingNoteInfoList(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("kv_shipping_note", Context.MODE_PRIVATE);
    }

    public void saveShippingNoteInfoList(String json) {
        sp.edit().putString("list", json).apply();
    }

    /** 无记录时为null */
    public ShippingNoteInfo[] getShippingNoteInfoList() {
        String json = sp.getString("list", null);
        return json == null ? null : new Gson().fromJson(json, ShippingNoteInfo[].class);
    }
}
