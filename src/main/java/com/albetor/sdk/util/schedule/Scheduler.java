package com.albetor.sdk.util.schedule;

import com.albetor.sdk.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks periodically on one background thread. After {@link #shutdown()} the next
 * {@link #schedule(Task)} starts a new thread, so a restarted agent can schedule again.
 */
public final class Scheduler {
    private static final String TAG = Logger.makeTag("Scheduler");
    private static final Scheduler INSTANCE = new Scheduler();

    private ScheduledExecutorService executor;

    private Scheduler() {
    }

    public static Scheduler getInstance() {
        return INSTANCE;
    }

    public synchronized ScheduledTask schedule(final Task task) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                } catch (Throwable t) {
                    // A failing run must not end the schedule.
                    Logger.info(TAG, "task failed", t);
                }
            }
        };
        return new ScheduledTask(task, executor.scheduleAtFixedRate(run, task.getInitialDelay(), task.getPeriod(), TimeUnit.MILLISECONDS));
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
