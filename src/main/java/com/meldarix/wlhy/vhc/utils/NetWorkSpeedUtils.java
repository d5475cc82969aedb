package com.meldarix.wlhy.vhc.utils;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

/**
 * 网速显示：每秒把本应用的下行网速（如 "12kb/s"）以 what=100 的消息发给 Handler。
 * 所在界面销毁后自动停止。
 */
public class NetWorkSpeedUtils {
    public static final int MSG_NET_SPEED = 100;
    private static final long PERIOD = 1000;

    private final Context context;
    private final Handler handler;
    private long lastTotalRxBytes;
    private long lastTimeStamp;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            showNetSpeed();
            handler.postDelayed(this, PERIOD);
        }
    };

    public NetWorkSpeedUtils(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void startShowNetSpeed() {
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        handler.postDelayed(task, PERIOD);
    }

    private long getTotalRxBytes() {
        long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        // 不支持流量统计时为 TrafficStats.UNSUPPORTED
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes / 1024;
    }

    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        long speed = Math.max(0, (nowTotalRxBytes - lastTotalRxBytes) * 1000 / Math.max(1, nowTimeStamp - lastTimeStamp));
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        Message msg = handler.obtainMessage(MSG_NET_SPEED, speed + "kb/s");
        handler.sendMessage(msg);
    }
}
