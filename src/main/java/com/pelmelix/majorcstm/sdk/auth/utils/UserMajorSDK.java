package com.pelmelix.majorcstm.sdk.auth.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelmelix.majorcstm.sdk.auth.listener.UserMajorCallbackListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the authorisation SDK: the app registers its listeners here and opens the SDK's
 * screens, which report their results back through the listeners.
 */
public class UserMajorSDK {

    private static final UserMajorSDK INSTANCE = new UserMajorSDK();

    private final List<UserMajorCallbackListener> listeners = new CopyOnWriteArrayList<>();

    public static UserMajorSDK getInstance() {
        return INSTANCE;
    }

    public void addCallbackListener(UserMajorCallbackListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallbackListener(UserMajorCallbackListener listener) {
        listeners.remove(listener);
    }

    public void startRealNameAuthActivity(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity,
                "com.pelmelix.majorcstm.sdk.auth.activity.UCenterAuthActivity"));
    }

    public void startVehicleAuthActivity(Activity activity, String appUserId) {
        activity.startActivity(new Intent().setClassName(activity,
                "com.pelmelix.majorcstm.sdk.auth.activity.VehicleAuthActivity")
                .putExtra("vehicle_app_userid", appUserId));
    }
}
