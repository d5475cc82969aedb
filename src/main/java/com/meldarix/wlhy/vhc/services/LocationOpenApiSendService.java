package com.meldarix.wlhy.vhc.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVShippingNoteInfoList;

/**
 * 定位上报SDK的定时上报：有已启运的运单时，按SDK给出的间隔发送广播，由当前界面调用LocationOpenApi.send
 */
public class LocationOpenApiSendService extends Service {
    public static final String ACTION_SEND = "com.meldarix.wlhy.vhc.send_locationopenapi";
    private static final long DEFAULT_INTERVAL = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            ShippingNoteInfo[] notes = new KVShippingNoteInfoList(getApplicationContext()).getShippingNoteInfoList();
            if (notes == null || notes.length == 0) {
                stopSelf();
                return;
            }
            sendBroadcast(new Intent(ACTION_SEND).setPackage(getPackageName()));
            long interval = notes[0].getInterval() > 0 ? notes[0].getInterval() : DEFAULT_INTERVAL;
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(sendTask);
        ShippingNoteInfo[] notes = new KVShippingNoteInfoList(getApplicationContext()).getShippingNoteInfoList();
        long interval = notes != null && notes.length > 0 && notes[0].getInterval() > 0 ? notes[0].getInterval() : DEFAULT_INTERVAL;
        handler.postDelayed(sendTask, interval);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendTask);
        super.onDestroy();
    }
}
