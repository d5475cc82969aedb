package com.pelmelix.majorcstm.sdk.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences.
 */
public class UCenterSPUtils {

    private static final UCenterSPUtils INSTANCE = new UCenterSPUtils();

    public static UCenterSPUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return UserCenterConfig.app.getSharedPreferences("ucenter_sdk", Context.MODE_PRIVATE);
    }

    /** Booleans are kept as such, anything else as its text; null removes the key. */
    public void saveData(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public boolean getSaveBooleanData(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }
}
