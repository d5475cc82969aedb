package com.meldarix.wlhy.vhc.module.carordriver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldarix.wlhy.device.Phone;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** The phone stand-in against the stand-in server, logged in as the driver of vehicle 101. */
public abstract class CarDriverPhoneTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    protected Phone phone;

    @Before
    public void logIn() {
        System.setProperty("device.location", "34.7466,113.6253,河南省,郑州市,金水区,中国河南省郑州市金水区花园路,在国贸360附近,268");
        phone = new Phone(new PrintStream(printed, true, StandardCharsets.UTF_8)).launch();
        // then the payout-card prompt, the notice, the vehicle confirmation and the frequently-run cities the vehicle lacks
        run("tap 确定", "type et_login_name 13800138000", "type et_password 123456", "tap btn_login", "wait",
                "tap 取消", "tap 确定", "tap 取消", "wait 1", "back");
    }

    @After
    public void quit() {
        phone.run("wait 1");
        phone.run("quit");
    }

    /** A new photo file (each picture its own, as a camera's). */
    private File photo() {
        try {
            File photo = File.createTempFile("licence", ".png");
            photo.deleteOnExit();
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, Color.ORANGE.getRGB());
            ImageIO.write(image, "png", photo);
            return photo;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the lines, each after a second (the app drops taps closer than half a second); fails on an error line. */
    protected void run(String... lines) {
        for (String line : lines) {
            int before = printed.size();
            phone.run("wait 1");
            phone.run(line);
            String out = new String(printed.toByteArray(), before, printed.size() - before, StandardCharsets.UTF_8);
            assertFalse(line + "\n" + out, out.contains("\n! ") || out.startsWith("! "));
        }
    }

    /** Takes the photo from the gallery for an empty picture tile. */
    protected void pick(String tile) {
        run("tap " + tile, "tap gallery_album", "answer " + photo());
    }

    /** Replaces a tile's picture (its preview offers another one) with the photo. */
    protected void repick(String tile) {
        run("tap " + tile, "tap 重新选择", "answer " + photo());
    }

    /** Everything printed (screens, toasts, started activities) since the last call. */
    protected String printed() {
        String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        printed.reset();
        return text;
    }

    /** The toast comes (uploads take a while) since the last call of printed or assertToast. */
    protected void assertToast(String text) {
        for (int i = 0; i < 10 && !new String(printed.toByteArray(), StandardCharsets.UTF_8).contains("→ toast " + text + "\n"); i++) {
            phone.run("wait 1");
        }
        String out = printed();
        assertTrue(out, out.contains("→ toast " + text + "\n"));
    }

    /** The screen shows the texts (after the replies it waits for, as the toast above). */
    protected void assertShows(String... texts) {
        for (String text : texts) {
            for (int i = 0; i < 10 && !screen().contains(text); i++) {
                phone.run("wait 1");
            }
            assertTrue(text + " in\n" + screen(), screen().contains(text));
        }
    }

    protected String screen() {
        return phone.screen();
    }
}
