// Stand-in for the JPush push SDK (cn.jpush.android.api): registration id and lifecycle calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's registration with the push service: init() registers once per install and keeps
 * the id, getRegistrationID() answers it ("" before init). The lifecycle calls count the screens
 * in front, as the SDK does for its statistics.
 */
public class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static int resumed;

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("registration_id")) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed = Math.max(0, resumed - 1);
    }
}
