package com.meldarix.wlhy.vhc.resident.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 守护：每隔intervalSeconds秒由闹钟重新启动服务，服务被杀后也会被拉起
 */
public class Daemon {
    private static final int REQUEST_CODE = 1;

    public static void run(Context context, Class<?> serviceClass, int intervalSeconds) {
        Intent intent = new Intent(context, serviceClass);
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long interval = intervalSeconds * 1000L;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, pendingIntent);
    }
}
