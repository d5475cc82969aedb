package com.albetor.sdk.util.schedule;

import java.util.concurrent.ScheduledFuture;

/**
 * A task as scheduled, so that it can be cancelled.
 */
public final class ScheduledTask {
    private final Task task;
    private final ScheduledFuture<?> future;

    ScheduledTask(Task task, ScheduledFuture<?> future) {
        this.task = task;
        this.future = future;
    }

    public Task getTask() {
        return task;
    }

    public void cancel() {
        future.cancel(false);
    }
}
