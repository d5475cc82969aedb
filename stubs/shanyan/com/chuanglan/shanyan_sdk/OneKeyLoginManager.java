// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk): the sign-in service.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open authorisation page and the listeners the app registered; the app closes
 * both after a login of its own. This stand-in opens no page of its own.
 */
public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private WeakReference<Activity> authActivity = new WeakReference<>(null);
    private final List<Object> listeners = new ArrayList<>();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void finishAuthActivity() {
        Activity activity = authActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        authActivity = new WeakReference<>(null);
    }

    public void removeAllListener() {
        listeners.clear();
    }
}
