package com.albetor.sdk.util.schedule;

/**
 * A periodic job run by {@link Scheduler}.
 */
public abstract class Task {
    /**
     * Milliseconds between two runs.
     */
    protected abstract long getPeriod();

    protected abstract void execute();

    /**
     * Milliseconds before the first run; none by default.
     */
    protected long getInitialDelay() {
        return 0L;
    }
}
