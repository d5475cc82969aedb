package com.albetor.sdk.crash;

/**
 * The crash monitor of the running agent. There is always one: until a monitor is posted, and
 * after a {@link StopAction}, it is one that does nothing.
 */
public abstract class CrashMonitor {
    private static final CrashMonitor NONE = new CrashMonitor() {
        @Override
        public void reportPending() {
        }

        @Override
        public void onNdkCrashed() {
        }

        @Override
        public void saveException(Throwable t) {
        }

        @Override
        public void handleException(Throwable t) {
        }

        @Override
        public void handleExceptionWithTag(Throwable t, String tag) {
        }
    };

    private static volatile CrashMonitor current = NONE;

    public static CrashMonitor getInstance() {
        return current;
    }

    /**
     * A posted monitor becomes the current one; a {@link StopAction} drops it.
     */
    public static void post(Object event) {
        if (event instanceof CrashMonitor) {
            current = (CrashMonitor) event;
        } else if (event instanceof StopAction) {
            current = NONE;
        }
    }

    /**
     * Starts the monitor: the records stored by earlier runs are uploaded on a background thread.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportPending();
            }
        }, "maa-crash-report").start();
    }

    /**
     * Report an error the SDK caught.
     */
    public void reportError(Throwable t) {
        handleException(t);
    }

    public abstract void reportPending();

    public abstract void onNdkCrashed();

    public abstract void saveException(Throwable t);

    public abstract void handleException(Throwable t);

    public abstract void handleExceptionWithTag(Throwable t, String tag);
}
