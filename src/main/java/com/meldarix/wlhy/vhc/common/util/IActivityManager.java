package com.meldarix.wlhy.vhc.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理，栈顶为当前界面
 */
public class IActivityManager {
    private static final IActivityManager INSTANCE = new IActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static IActivityManager getInstance() {
        return INSTANCE;
    }

    public static Activity getCurrentAct() {
        List<Activity> list = INSTANCE.activities;
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public IActivityManager addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
        return this;
    }

    public void removeCurrentAct(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /** 结束该类的所有界面 */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
