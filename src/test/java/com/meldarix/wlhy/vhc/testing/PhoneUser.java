package com.meldarix.wlhy.vhc.testing;

import com.meldarix.wlhy.device.Phone;

import org.junit.rules.ExternalResource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The driver on the phone stand-in: runs the start command's lines (a line the phone answers with
 * "!" fails the test), keeps what the phone printed (activities, toasts) and what the stand-in
 * server's log showed (SMS codes, stored records). Use after the StubServerRule.
 */
public class PhoneUser extends ExternalResource {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private PrintStream original;
    public Phone phone;

    /**
     * FileProvider keeps its roots in a static cache, which outlives the test (and its app's data
     * directory) in Robolectric's sandbox: each test starts and ends with none, as a new process.
     */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void before() {
        forgetFileProviderRoots();
        original = System.out;
        System.setOut(new PrintStream(tee(original, serverLog), true, StandardCharsets.UTF_8));
        phone = new Phone(new PrintStream(tee(original, printed), true, StandardCharsets.UTF_8)).launch();
    }

    @Override
    protected void after() {
        System.setOut(original);
        forgetFileProviderRoots();
    }

    private static OutputStream tee(OutputStream a, OutputStream b) {
        return new OutputStream() {
            @Override
            public void write(int c) throws IOException {
                a.write(c);
                b.write(c);
            }

            @Override
            public void write(byte[] data, int off, int len) throws IOException {
                a.write(data, off, len);
                b.write(data, off, len);
            }
        };
    }

    public PhoneUser run(String... lines) {
        for (String line : lines) {
            int from = printed.size();
            original.println("> " + line);
            phone.run(line);
            awaitReplies();
            String answer = new String(printed.toByteArray(), from, printed.size() - from, StandardCharsets.UTF_8);
            if (answer.startsWith("! ") || answer.contains("\n! ")) {
                throw new AssertionError(line + " → " + answer);
            }
        }
        return this;
    }

    /**
     * The phone settles on what it sees running; a reply still on its way over a busy machine is
     * waited for here: the phone settles again until 300 ms of real time pass with nothing new.
     */
    private void awaitReplies() {
        int quiet = 0;
        int seen = printed.size() + serverLog.size();
        while (quiet < 3) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            phone.settle();
            int now = printed.size() + serverLog.size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
    }

    /** From the home screen's log-in prompt, as the driver of data/core.json. */
    public PhoneUser logIn() {
        return run("tap btn_dialog_right", "type et_login_name 13800138000", "type et_password 123456", "tap btn_login", "wait 2");
    }

    /** What the phone printed so far: "→ activity X", "→ toast Y" ... */
    public String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    public String serverLog() {
        return new String(serverLog.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The last SMS code the server sent. */
    public String smsCode() {
        Matcher m = Pattern.compile("验证码 (\\d{6})").matcher(serverLog());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A JPEG that carries text as its comment (what the OCR stand-in reads from a card). */
    public static File jpeg(File dir, String name, String comment) throws IOException {
        File file = new File(dir, name);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(86, 54, BufferedImage.TYPE_INT_RGB), "jpg", plain);
        byte[] jpeg = plain.toByteArray();
        byte[] text = comment.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)});
        out.write(text);
        out.write(jpeg, 2, jpeg.length - 2);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }
}
