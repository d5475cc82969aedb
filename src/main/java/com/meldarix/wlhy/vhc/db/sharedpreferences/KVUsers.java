package com.meldarix.wlhy.vhc.db.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户相关的本地存储
 */
public class KVUsers {
    private final SharedPreferences sp;

    public KVUsers(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("kv_users", Context.MODE_PRIVATE);
    }

    public void setVhcId(int vhcId) {
        sp.edit().putInt("vhcId", vhcId).apply();
    }

    public int getVhcId() {
        return sp.getInt("vhcId", 0);
    }

    /** 推送注册id，应用启动时从推送服务取得 */
    public void savePushId(String pushId) {
        sp.edit().putString("pushId", pushId).apply();
    }

    public String getPushId() {
        return sp.getString("pushId", "");
    }

    /** 已读公告："id&version" */
    public void saveNotice(String notice) {
        sp.edit().putString("notice", notice).apply();
    }

    public String getNotice() {
        return sp.getString("notice", "");
    }

    public void saveEnableEsign(boolean enable) {
        sp.edit().putBoolean("enableEsign", enable).apply();
    }

    public boolean getEnableEsign() {
        return sp.getBoolean("enableEsign", false);
    }

    /** 通知栏消息id，逗号分隔 */
    public String getNoticeS() {
        return sp.getString("noticeS", "");
    }

    public void delNoticeS() {
        sp.edit().remove("noticeS").apply();
    }

    /** "纬度,经度,时间,城市" */
    public void saveGPSXY(String gps) {
        sp.edit().putString("gpsxy", gps).apply();
    }

    public void setCurrentCityCode(String cityCode) {
        sp.edit().putString("currentCityCode", cityCode).apply();
    }

    public void setCurrentCity(String city) {
        sp.edit().putString("currentCity", city).apply();
    }

    public void saveMobile(String mobile) {
        sp.edit().putString("mobile", mobile).apply();
    }

    public void saveCarNo(String carNo) {
        sp.edit().putString("carNo", carNo).apply();
    }
}
