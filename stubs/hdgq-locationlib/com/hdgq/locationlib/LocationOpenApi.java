// Stand-in for the freight-monitor location SDK (com.hdgq.locationlib): the SDK's entry points.
package com.hdgq.locationlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the shipping notes the app started (by waybill number) and answers from that state:
 * auth needs all four credentials and hands back the notes still running; start refuses a note
 * already running, stop/pause/restart/send one that is not; paused notes are not sent. Replies
 * come on the main thread, as the SDK's do. Notes carry the report interval and the count of
 * points sent so far.
 */
public class LocationOpenApi {
    static final long INTERVAL = 5 * 60 * 1000L;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, ShippingNoteInfo> running = new LinkedHashMap<>();
    private static final Map<String, Boolean> paused = new LinkedHashMap<>();
    private static boolean authorised;

    public static void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, OnResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode)
                || TextUtils.isEmpty(environment)) {
            fail(listener, "100001", "认证参数不完整");
            return;
        }
        authorised = true;
        ok(listener, new ArrayList<>(running.values()));
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        String error = check(notes, false);
        if (error != null) {
            fail(listener, "888884", error);
            return;
        }
        for (ShippingNoteInfo note : notes) {
            note.setVehicleNumber(vehicleNumber);
            note.setDriverName(driverName);
            note.setInterval(INTERVAL);
            note.setSendCount(0);
            running.put(note.getShippingNoteNumber(), note);
        }
        ok(listener, Arrays.asList(notes));
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnResultListener listener) {
        String error = check(notes, true);
        if (error != null) {
            fail(listener, "888885", error);
            return;
        }
        List<ShippingNoteInfo> stopped = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            stopped.add(running.remove(note.getShippingNoteNumber()));
            paused.remove(note.getShippingNoteNumber());
        }
        ok(listener, stopped);
    }

    public static void pause(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        setPaused(notes, true, listener);
    }

    public static void restart(Context context, String vehicleNumber, String driverName, String remark,
                               ShippingNoteInfo[] notes, OnResultListener listener) {
        setPaused(notes, false, listener);
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnSendResultListener listener) {
        String error = check(notes, true);
        final List<ShippingNoteInfo> sent = new ArrayList<>();
        if (error == null) {
            for (ShippingNoteInfo note : notes) {
                ShippingNoteInfo kept = running.get(note.getShippingNoteNumber());
                if (Boolean.TRUE.equals(paused.get(note.getShippingNoteNumber()))) {
                    error = "运单已暂停：" + note.getShippingNoteNumber();
                    break;
                }
                kept.setSendCount(kept.getSendCount() + 1);
                sent.add(kept);
            }
        }
        final String message = error;
        HANDLER.post(() -> {
            if (message == null) {
                listener.onSuccess(sent);
            } else {
                listener.onFailure("888886", message, Arrays.asList(notes));
            }
        });
    }

    private static void setPaused(ShippingNoteInfo[] notes, boolean pause, OnResultListener listener) {
        String error = check(notes, true);
        if (error != null) {
            fail(listener, "888887", error);
            return;
        }
        List<ShippingNoteInfo> changed = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            paused.put(note.getShippingNoteNumber(), pause);
            changed.add(running.get(note.getShippingNoteNumber()));
        }
        ok(listener, changed);
    }

    /** Null when every note may go on: it has a number and is (or is not yet) running. */
    private static String check(ShippingNoteInfo[] notes, boolean mustRun) {
        if (!authorised) {
            return "SDK未认证";
        }
        if (notes == null || notes.length == 0) {
            return "运单信息为空";
        }
        for (ShippingNoteInfo note : notes) {
            if (note == null || TextUtils.isEmpty(note.getShippingNoteNumber())) {
                return "运单号为空";
            }
            if (running.containsKey(note.getShippingNoteNumber()) != mustRun) {
                return (mustRun ? "运单未启运：" : "运单已启运：") + note.getShippingNoteNumber();
            }
        }
        return null;
    }

    private static void ok(OnResultListener listener, List<ShippingNoteInfo> notes) {
        HANDLER.post(() -> listener.onSuccess(notes));
    }

    private static void fail(OnResultListener listener, String code, String message) {
        HANDLER.post(() -> listener.onFailure(code, message));
    }
}
