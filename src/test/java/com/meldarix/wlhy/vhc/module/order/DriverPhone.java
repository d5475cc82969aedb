package com.meldarix.wlhy.vhc.module.order;

import android.widget.TextView;

import com.meldarix.wlhy.device.Phone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The phone stand-in with the seeded driver (13800138000, vehicle 101) logged in, and what it printed. */
final class DriverPhone {
    static final String ZHENGZHOU = "34.7466,113.6253,河南省,郑州市,金水区,中国河南省郑州市金水区花园路,在国贸360附近,268";

    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final Phone phone;

    DriverPhone() {
        this(ZHENGZHOU);
    }

    DriverPhone(String location) {
        System.setProperty("device.location", location);
        phone = new Phone(new PrintStream(printed, true, StandardCharsets.UTF_8));
        phone.launch();
        run("tap 确定", "type et_login_name 13800138000", "type et_password 123456", "tap btn_login", "wait");
        // the start's notice and vehicle prompts
        run("tap 确定", "tap 确定", "back");
        printed.reset();
    }

    DriverPhone run(String... lines) {
        for (String line : lines) {
            phone.run(line);
        }
        return this;
    }

    String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    void quit() {
        phone.run("quit");
    }
}
