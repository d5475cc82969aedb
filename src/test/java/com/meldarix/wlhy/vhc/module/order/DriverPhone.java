package com.meldarix.wlhy.vhc.module.order;


import androidx.core.content.FileProvider;

import com.meldarix.wlhy.device.Phone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The phone stand-in with the seeded driver (13800138000, vehicle 101) logged in, and what it printed. */
final class DriverPhone {
    static final String ZHENGZHOU = "34.7466,113.6253,河南省,郑州市,金水区,中国河南省郑州市金水区花园路,在国贸360附近,268";

    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final Phone phone;

    DriverPhone() {
        this(ZHENGZHOU);
    }

    DriverPhone(String location) {
        // FileProvider keeps the roots of an earlier test's data dir: the camera must write to this one's
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("device.location", location);
        phone = new Phone(new PrintStream(printed, true, StandardCharsets.UTF_8));
        phone.launch();
        run("tap 确定", "type et_login_name 13800138000", "type et_password 123456", "tap btn_login", "wait");
        // the start's payout-card prompt over its notice, then the vehicle prompt
        run("tap 取消", "tap 确定", "tap 确定", "back");
        printed.reset();
    }

    /** Runs the lines (the phone lets a user's time pass before each tap). */
    DriverPhone run(String... lines) {
        for (String line : lines) {
            phone.run(line);
        }
        return this;
    }

    /** Lets time pass until the phone printed that (an upload's toast), at most 15 s of real time. */
    boolean waitFor(String text) {
        return waitUntil(() -> printed().contains(text));
    }

    /** Lets time pass until the condition holds, at most 15 s of real time. */
    boolean waitUntil(BooleanSupplier condition) {
        long end = Instant.now().toEpochMilli() + 15000;
        while (!condition.getAsBoolean() && Instant.now().toEpochMilli() < end) {
            phone.run("wait 1");
        }
        return condition.getAsBoolean();
    }

    String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    String text(String id) {
        return phone.text(id);
    }

    void quit() {
        phone.run("quit");
    }
}
