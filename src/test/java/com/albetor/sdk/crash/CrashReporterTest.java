package com.albetor.sdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.albetor.sdk.MaaServerTest;
import com.albetor.sdk.crash.data.CrashStore;
import com.albetor.sdk.net.request.ReportSender;
import com.albetor.sdk.proxy.agent.AgentOptions;
import com.albetor.sdk.proxy.agent.ProxyAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest extends MaaServerTest {
    private final List<Throwable> chained = new ArrayList<>();

    @Before
    public void installPrevious() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> chained.add(e));
        DeviceInfo.getInstance(app);
    }

    private static void crashOnThread(RuntimeException e) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        thread.join();
    }

    /** A crash is saved and goes on to the earlier handler; the agent's start uploads it and empties the store. */
    @Test
    public void crashIsSavedThenUploadedWhenTheAgentStarts() throws Exception {
        new CrashReporter(new CrashStore(app), new ReportSender());
        IllegalStateException crash = new IllegalStateException("boom");
        crashOnThread(crash);
        assertEquals(List.of(crash), chained);
        assertEquals(1, new CrashStore(app).loadAll().size());

        ProxyAgent.create(app, new AgentOptions());
        try {
            await("crash report", () -> reports("crash").size() == 1);
            Map<String, Object> report = reports("crash").get(0);
            assertEquals("java.lang.IllegalStateException", report.get("exception"));
            assertTrue(String.valueOf(report.get("stack")).contains("boom"));
            assertEquals("device-1", report.get("deviceId"));
            await("store emptied", () -> new CrashStore(app).loadAll().isEmpty());
        } finally {
            disconnect();
        }
    }

    /** A second reporter neither replaces the handler nor chains to the first, so a crash is handled once. */
    @Test
    public void handlerIsInstalledOnce() throws Exception {
        new CrashReporter(new CrashStore(app), new ReportSender());
        Thread.UncaughtExceptionHandler first = Thread.getDefaultUncaughtExceptionHandler();
        new CrashReporter(new CrashStore(app), new ReportSender());
        assertSame(first, Thread.getDefaultUncaughtExceptionHandler());

        crashOnThread(new IllegalArgumentException("once"));
        assertEquals(1, chained.size());
        assertEquals(1, new CrashStore(app).loadAll().size());
    }

    /** A handled exception is uploaded once per identity: same type, frames and tag. */
    @Test
    public void handledExceptionIsReportedOncePerIdentity() throws Exception {
        CrashReporter reporter = new CrashReporter(new CrashStore(app), new ReportSender());
        for (int i = 0; i < 3; i++) {
            reporter.handleException(new IllegalStateException("attempt " + i));
        }
        reporter.handleExceptionWithTag(new IllegalStateException("tagged"), "pay");
        reporter.handleException(new NullPointerException("other"));
        await("three reports", () -> reports("crash").size() == 3);
        Thread.sleep(300);
        assertEquals(3, reports("crash").size());
        assertEquals("pay", reports("crash").get(1).get("tag"));
    }
}
