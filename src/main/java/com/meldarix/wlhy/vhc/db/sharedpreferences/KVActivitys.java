package com.meldarix.wlhy.vhc.db.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 界面间状态的本地存储
 */
public class KVActivitys {
    private final SharedPreferences sp;

    public KVActivitys(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("kv_activitys", Context.MODE_PRIVATE);
    }

    /**
     * 首页提示开关：[0] 网络设置提示，[1] GPS设置提示；1为需要提示，首次启动均为1
     */
    public int[] getTOHOME() {
        return new int[]{sp.getInt("tohome_net", 1), sp.getInt("tohome_gps", 1)};
    }

    public void saveTOHOME(int net, int gps) {
        sp.edit().putInt("tohome_net", net).putInt("tohome_gps", gps).apply();
    }

    /** 从抢单界面去添加银行卡时记录的运单id */
    public void saveComeFromOrder(int orderId) {
        sp.edit().putInt("comeFromOrder", orderId).apply();
    }

    public int getComeFromOrder() {
        return sp.getInt("comeFromOrder", 0);
    }

    /** 最近一次提交注册资料的时间 */
    public void setRegLast(long millis) {
        sp.edit().putLong("regLast", millis).apply();
    }

    /** 推荐货源需要刷新 */
    public void saveRefreshPushOrder() {
        sp.edit().putBoolean("refreshPushOrder", true).apply();
    }

    /** 运输中运单需要刷新 */
    public void saveRefreshTranPush() {
        sp.edit().putBoolean("refreshTranPush", true).apply();
    }
}
