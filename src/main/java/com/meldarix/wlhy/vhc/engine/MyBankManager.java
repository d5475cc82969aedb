package com.meldarix.wlhy.vhc.engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前银行卡的本地记录
 */
public class MyBankManager {
    private static MyBankManager instance;
    private final SharedPreferences prefs;

    private MyBankManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("my_bank", Context.MODE_PRIVATE);
    }

    public static synchronized MyBankManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyBankManager(context);
        }
        return instance;
    }

    /** 清除本地的银行卡记录 */
    public void removeMyBank() {
        prefs.edit().clear().apply();
    }
}
