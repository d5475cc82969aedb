package com.meldarix.wlhy.vhc.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.meldarix.wlhy.device.Phone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The phone (stubs/device) run by a test: the driver of data/core.json logged in, standing at
 * the loading point of the first orders; a command that fails fails the test. Taps come at least
 * 0.6 s apart, as a user's do (the screens drop double taps).
 */
public class OrderPhone {
    public static final String LOCATION = "34.7466,113.6253,河南省,郑州市,金水区,中国河南省郑州市金水区花园路,在国贸360附近,268";

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    public final Phone phone;

    private OrderPhone() {
        System.setProperty("device.location", LOCATION);
        phone = new Phone(new PrintStream(bytes, true));
    }

    public static OrderPhone loggedIn() {
        OrderPhone p = new OrderPhone();
        p.phone.launch();
        // the log-in prompt; then the payout-card prompt over the notice, and the vehicle prompt put away
        p.run("tap btn_dialog_right", "type et_login_name 13800138000", "type et_password 123456", "tap btn_login",
                "wait 2", "tap btn_dialog_left", "tap btn_dialog_center", "back");
        return p;
    }

    public void run(String... lines) {
        for (String line : lines) {
            int mark = bytes.size();
            phone.run(line);
            String printed = new String(bytes.toByteArray(), mark, bytes.size() - mark, StandardCharsets.UTF_8);
            if (printed.startsWith("! ") || printed.contains("\n! ")) {
                throw new AssertionError(line + " " + printed + "\n" + phone.screen());
            }
        }
    }

    /** Everything the phone printed: the activities that came up, the toasts. */
    public String log() {
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Waits up to 10 s (replies come from the server) for the phone to print that. */
    public void sees(String printed) {
        long end = System.currentTimeMillis() + 10000;
        while (!log().contains(printed) && System.currentTimeMillis() < end) {
            phone.pass(100);
        }
        assertTrue("no \"" + printed + "\" in\n" + log(), log().contains(printed));
    }

    public String text(String id) {
        return phone.text(id);
    }

    public boolean shows(String id) {
        try {
            return phone.find(id).isShown();
        } catch (AssertionError e) {
            return false;
        }
    }

    public View find(String id) {
        return phone.find(id);
    }

    public Activity top() {
        return phone.top();
    }
}
