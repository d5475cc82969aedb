package com.albetor.sdk.crash;

import com.albetor.sdk.config.AccessLogConfig;
import com.albetor.sdk.util.Logger;
import com.albetor.sdk.util.schedule.ScheduledTask;
import com.albetor.sdk.util.schedule.Scheduler;
import com.albetor.sdk.util.schedule.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the lines written to a log file to its listener, once each report period. The file is
 * moved aside before it is read, so the writer starts a new one and no line is handed on twice.
 */
public final class LogReporter {
    private static final String TAG = Logger.makeTag("LogReporter");
    private static final long DEFAULT_PERIOD = 60 * 1000L;

    public interface LogListener {
        void onLogs(List<String> lines);
    }

    private final AccessLogConfig config;
    private final String logPath;
    private final LogListener listener;
    private ScheduledTask schedule;

    public LogReporter(AccessLogConfig config, String logPath, LogListener listener) {
        this.config = config;
        this.logPath = logPath;
        this.listener = listener;
    }

    public synchronized void start() {
        final long period = config.getPeriodSeconds() > 0 ? config.getPeriodSeconds() * 1000L : DEFAULT_PERIOD;
        schedule = Scheduler.getInstance().schedule(new Task() {
            @Override
            protected long getPeriod() {
                return period;
            }

            @Override
            protected void execute() {
                report();
            }

            @Override
            protected long getInitialDelay() {
                return period;
            }
        });
    }

    public synchronized void stop() {
        if (schedule != null) {
            schedule.cancel();
            schedule = null;
        }
    }

    private void report() {
        File log = new File(logPath);
        File sending = new File(logPath + ".sending");
        if (log.length() == 0 || !log.renameTo(sending)) {
            return;
        }
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(sending));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Logger.info(TAG, "read log error", e);
        }
        sending.delete();
        if (!lines.isEmpty()) {
            listener.onLogs(lines);
        }
    }
}
