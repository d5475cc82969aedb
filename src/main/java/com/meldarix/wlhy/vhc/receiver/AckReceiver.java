package com.meldarix.wlhy.vhc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldarix.wlhy.vhc.resident.ResidentService;

/**
 * 定时广播（AckAlarm）：确保常驻定位服务在运行
 */
public class AckReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.meldarix.wlhy.vhc.receiver.ACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            context.startService(new Intent(context, ResidentService.class));
        }
    }
}
