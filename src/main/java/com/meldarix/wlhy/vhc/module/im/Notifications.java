package com.meldarix.wlhy.vhc.module.im;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏消息
 */
public class Notifications {

    public static void cancelNotifyId(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }
}
