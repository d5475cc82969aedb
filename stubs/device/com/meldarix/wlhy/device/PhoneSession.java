// Stand-in for a phone's user: the start command's session, one command per line on standard input.
package com.meldarix.wlhy.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs the app as a phone would (the Application from the manifest, then the launcher activity)
 * and reads commands from standard input until "quit" or its end. Run by the start command
 * (README) with JUnitCore on the test class path; not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSession {

    @Test
    public void session() throws Exception {
        System.out.println("phone ready: " + String.join(", ", Phone.commands()) + ", quit (see README)");
        Phone phone = new Phone(System.out).launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (System.getProperty("phone.echo") != null) {
                System.out.println("> " + line);
            }
            if (!phone.run(line)) {
                break;
            }
        }
        System.out.flush();
    }
}
